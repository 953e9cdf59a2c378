/*
 * Shows every stored bulb as a row and lets the user move bulbs into or out of one group, whose
 * record arrives as a JSON argument. onCreate parses that argument into bulbRainBow, which
 * onViewCreated and onClick both need, so the group must be supplied through newInstance.
 * onViewCreated sorts rows into a member list and an ungrouped list. onClick moves a tapped row
 * between the two, saves the bulb's new group UUID, may update the group record from its first
 * member, and reports the member count to the registered listener.
 */
package com.dradador.somorio.rainbow7;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.dradador.service.data.GDAOService;
import com.dradador.somorio.rainbow7.data.BulbDataBase;
import com.dradador.somorio.rainbow7.data.SingleBulb;
import com.dradador.somorio.rainbow7.frag.FragmentRoot;
import com.dradador.somorio.rainbow7.util.LOG;
import com.dradador.somorio.rainbow7.util.UI;
import com.dradador.somorio.rainbow7.util.UtilBulb;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 그룹전등 구성 관리 (멤버 변경)
 */

public class BulbGroupManageFragment extends FragmentRoot implements View.OnClickListener {

    String mParam;
    SingleBulb bulbRainBow;

    /**
     * Members of this group; onClick reads its child count and first child.
     */
    ViewGroup layoutBulbManagerMyGroup;
    /**
     * Bulbs with no group UUID, which can be added to this group.
     */
    ViewGroup layoutBulbManagerOlphanGroup;

    /**
     * Set from outside; it is told the member count after each move and may be null.
     */
    OnBulbGroupChangeListener bulbGroupChangeListener;

    /**
     * The param should be the group's SingleBulb serialized as JSON, because onCreate parses it
     * back with Gson.
     */
    public static BulbGroupManageFragment newInstance(String param) {

        BulbGroupManageFragment fragment = new BulbGroupManageFragment();
        Bundle args = new Bundle();
        args.putString("param", param);
        fragment.setArguments(args);
        return fragment;
    }

    public BulbGroupManageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam = getArguments().getString("param");
            LOG.log(getClass()," mParam " +mParam);
            if(mParam!=null) {
                Gson gson = new Gson();
                // When the argument is missing or null, bulbRainBow stays null, and onViewCreated
                // dereferences it without a check.
                bulbRainBow = gson.fromJson(mParam, SingleBulb.class);
            }
        }
    }


    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_bulbgroup_manage, container, false);
    }

    /**
     * Index 0 is the plus icon for ungrouped rows, and index 1 is the minus icon for member rows;
     * onViewCreated and onClick both pick by this index.
     */
    private Drawable mDrawables[] = new Drawable[2];

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        UI.bindClick(getActivity() ,getView(), R.id.buttonBackSingleListsBtn,this);
        UI.bindText(getActivity(), getView(), R.id.buttonTitleGroup,bulbRainBow.getName());
        layoutBulbManagerMyGroup = getView().findViewById(R.id.layoutBulbManagerMyGroup);
        layoutBulbManagerOlphanGroup =  getView().findViewById(R.id.layoutBulbManagerOlphanGroup);

        // These icons are loaded before the rows are built, because each row's icon is chosen
        // inside the loop below.
        mDrawables[0] = view.getResources().getDrawable(R.drawable.round_plus_button);
        mDrawables[1] = view.getResources().getDrawable(R.drawable.round_minus_button);

        LOG.log(getClass() ,"..그룹장의 UUID " + bulbRainBow.getUuid());

        List<SingleBulb> bulbs =BulbDataBase.getAllBulbItems(getActivity());

        if(bulbs!=null) {
            for(SingleBulb item: bulbs) {

                LOG.log(getClass() ,"item ["+ item.getName()+"]\t groupUUID " + item.getGroupUUID() + "\t" + item.isGroup() + "\t " + item.getType());

               // The row is inflated with no parent, so that the branch below can add it to either
               // list.
               ViewGroup layoutBulb = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.view_bulb_mgr_list, null);

                UI.bindText(getActivity(), layoutBulb, R.id.textViewBulbName, item.getName());
                UI.bindText(getActivity(), layoutBulb, R.id.textViewBulbAddress, item.getmDevice());
                ImageView favoriteAction = layoutBulb.findViewById(R.id.favoriteAction);

                // onClick recognizes bulb rows by this SingleBulb tag.
                layoutBulb.setTag(item);
                layoutBulb.setOnClickListener(this);

                // A null or empty group UUID counts as ungrouped.
                if(item.getGroupUUID()==null || StringUtils.isEmpty(item.getGroupUUID())) {
                    if(favoriteAction!=null) {
                        favoriteAction.setImageDrawable(mDrawables[0]);
                    }

                    layoutBulbManagerOlphanGroup.addView(layoutBulb);

                }
                else{
                    if(favoriteAction!=null) {
                        favoriteAction.setImageDrawable(mDrawables[1]);
                    }
                    // The UUIDs are compared without regard to case; a bulb that belongs to
                    // another group gets no row in either list.
                    if (StringUtils.equalsIgnoreCase(bulbRainBow.getUuid(), item.getGroupUUID()) ) {
                        layoutBulbManagerMyGroup.addView(layoutBulb);
                    } else {
                        LOG.log(getClass(), "이미 다른 그룹에 있는 것은 제외한다...");
                    }
                }
            }


            // The labels switch between the "being" and "empty" strings by child count; onClick
            // repeats this after each move.
            UI.bindText(getActivity(), getView(), R.id.bulbgroup_in_list_state, (layoutBulbManagerMyGroup.getChildCount() > 0 ? getString(R.string.group_in_list_being) : getString(R.string.group_in_list_empty)));
            UI.bindText(getActivity(), getView(), R.id.bulbgroup_out_list_state, (layoutBulbManagerOlphanGroup.getChildCount() > 0 ? getString(R.string.group_out_list_being) : getString(R.string.group_out_list_empty)));

        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.buttonBackSingleListsBtn) {
            // The back button is handled first, and every other tapped view goes through the tag
            // check below.
            getActivity().onBackPressed();
        }
        else{

            if (v.getTag() != null) {
                if (v.getTag() instanceof SingleBulb) {


                    ViewGroup parent = (ViewGroup) v.getParent();
                    // The row is detached first, because a View can be added to only one parent.
                    parent.removeView(v) ;

                    SingleBulb item = (SingleBulb)v.getTag();
                    // The bulb is reloaded by UUID, so the decision below uses the stored group
                    // UUID rather than the tag's copy.
                    item = BulbDataBase.findBulbItemByUUID(getContext(),item.getUuid());

                    ImageView favoriteAction = v.findViewById(R.id.favoriteAction);

                    // A bulb that has a group is released to the ungrouped list; an ungrouped bulb
                    // joins this group. For example, tapping an ungrouped row when the group has 2
                    // members leaves 3 members.
                    if(item.getGroupUUID()!=null && !StringUtils.isEmpty(item.getGroupUUID())){

                        item.setGroupUUID(null);
                        v.setTag(item);

                        if(favoriteAction!=null) {
                            favoriteAction.setImageDrawable(mDrawables[0]);
                        }
                        layoutBulbManagerOlphanGroup.addView(v);
                    }else{

                        item.setGroupUUID(bulbRainBow.getUuid());
                        v.setTag(item);

                        if(favoriteAction!=null) {
                            favoriteAction.setImageDrawable(mDrawables[1]);
                        }
                        layoutBulbManagerMyGroup.addView(v);

                        // The first member row may be the one just added, when the group was empty
                        // before.
                        if(layoutBulbManagerMyGroup.getChildCount()>0 && layoutBulbManagerMyGroup.getChildAt(0)!=null && layoutBulbManagerMyGroup.getChildAt(0).getTag()!=null) {
                            SingleBulb childFirst = (SingleBulb) layoutBulbManagerMyGroup.getChildAt(0).getTag();

                            //그룹장 전구메밀 정리한다..
                            if (getBulbFragmentEventListener() != null) {

                                // The group record is refreshed only when the first member has a
                                // device address and the event listener reports that bulb as
                                // connected.
                                if(childFirst.getmDevice()!=null && getBulbFragmentEventListener().OnBulbIsConnected(childFirst)){

                                    // The group's device-name service is saved before the copy and
                                    // set back afterward, so the copy cannot replace it.
                                    GDAOService bulbType = bulbRainBow.getDeviceNameService();
                                    bulbRainBow = UtilBulb.BULBcopy(getContext(), childFirst, bulbRainBow);
                                    bulbRainBow.setDeviceNameService(bulbType);
                                    BulbDataBase.addBulbItemGroup(getContext(), bulbRainBow);

                                }


                            }

                        }
                    }

                    LOG.log(getClass() ,"."+"\t item groupuuid " + item.getGroupUUID() + "\t"+"AFTER");

                    // The bulb's new group UUID is saved whether it joined or left the group.
                    BulbDataBase.addBulbItem(getActivity(), item);

                    UI.bindText(getActivity(), getView(), R.id.bulbgroup_in_list_state, (layoutBulbManagerMyGroup.getChildCount() > 0 ? getString(R.string.group_in_list_being) : getString(R.string.group_in_list_empty)));
                    UI.bindText(getActivity(), getView(), R.id.bulbgroup_out_list_state, (layoutBulbManagerOlphanGroup.getChildCount() > 0 ? getString(R.string.group_out_list_being) : getString(R.string.group_out_list_empty)));

                    if(getBulbGroupChangeListener()!=null){
                        // The count passed on is the number of member rows after this move.
                        getBulbGroupChangeListener().BulbGroupChangeCount(layoutBulbManagerMyGroup.getChildCount());
                    }

                }
            }
        }


    }

    /**
     * Receives the number of member rows after each tap that moves a bulb.
     */
    public interface OnBulbGroupChangeListener {
        public void BulbGroupChangeCount(int count);
    }

    public OnBulbGroupChangeListener getBulbGroupChangeListener() {
        return bulbGroupChangeListener;
    }

    public void setBulbGroupChangeListener(OnBulbGroupChangeListener bulbGroupChangeListener) {
        this.bulbGroupChangeListener = bulbGroupChangeListener;
    }
}
