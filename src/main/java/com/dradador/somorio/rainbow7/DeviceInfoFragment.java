/*
 * Shows five android.os.Build strings (device, model, display, product and id) as a list of small
 * cards. onCreateView inflates the layout, and onViewCreated finds the MaterialListView in it,
 * sets its add and remove animations and fills its adapter. Each card uses the field name as its
 * title and the field value as its description.
 */
package com.dradador.somorio.rainbow7;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldavan.materialList.card.Card;
import com.peldavan.materialList.card.CardProvider;
import com.peldavan.materialList.view.MaterialListView;
import com.squareup.picasso.RequestCreator;

import java.util.Arrays;

public class DeviceInfoFragment extends Fragment {
	private Context mContext;

	private MaterialListView mListView;
	
	/**
	 * Takes no arguments, so no Bundle is set on the fragment.
	 */
	public static DeviceInfoFragment newInstance(){
		return new DeviceInfoFragment();
	}
		
    
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		return inflater.inflate( R.layout.fragment_bulb_scan, container,false);
	}
	
	@Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // getView() returns the view just passed in, since onCreateView has already returned it.
        mListView = this.getView().findViewById(R.id.material_listview);
        //Setup the AnimatorAdapter
        mListView.getItemAnimator().setAddDuration(300);
        // Adds and removes both animate over 300 ms.
        mListView.getItemAnimator().setRemoveDuration(300);
        
        // Cards appear in array order; they are added again each time the view is created.
        mListView.getAdapter().addAll(Arrays.asList(
        								new Card[]{  
        												doCreateCard("Build.DEVICE", Build.DEVICE),
        										     doCreateCard("Build.MODEL", Build.MODEL),
        										     doCreateCard("Build.DISPLAY", Build.DISPLAY),
        										     doCreateCard("Build.PRODUCT", Build.PRODUCT),
        										     doCreateCard("Build.ID", Build.ID)
        								}
        		
        ));
        

    }

	/**
	 * 카드에 대한 설정
	 * @param titleStr
	 * @param descriptionStr
	 */
	private Card doCreateCard(String titleStr, String descriptionStr) {
		// Each card can be swiped away, and the empty image listener leaves the Picasso request
		// unchanged.
		return new Card.Builder(getActivity())
				.setDismissible()
				.withProvider(new CardProvider<>())
				.setLayout(R.layout.material_small_image_card)
				.setTitle(titleStr)
				.setDescription(descriptionStr)
				.setDrawableConfiguration(new CardProvider.OnImageConfigListener() {
					@Override
					public void onImageConfigure(@NonNull RequestCreator requestCreator) {
					}
				})			 
				.endConfig()
				.build();
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}



}
