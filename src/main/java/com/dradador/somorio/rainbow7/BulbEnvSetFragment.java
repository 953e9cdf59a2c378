/*
 * Settings screen with two buttons that open the license and about-support screens inside the same
 * tab container. Each click replaces this fragment with the target and adds it to the back stack,
 * so the target's back button returns here.
 */
package com.dradador.somorio.rainbow7;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradador.somorio.rainbow7.util.UI;

/**
 *  BULB Environment SETTING
 *
 */
public class BulbEnvSetFragment extends Fragment implements View.OnClickListener{

    /**
     * Takes no arguments, so the fragment needs no bundle.
     */
    public static BulbEnvSetFragment newInstance() {
        return new BulbEnvSetFragment();
    }

    @TargetApi(11)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bulb_envsetting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // Both buttons are bound to this fragment, and onClick tells them apart by view id.
        UI.bindClick(getContext(),getView(), R.id.button_env_license_show, this);
        UI.bindClick(getContext(),getView(), R.id.button_env_aboutsupport_show, this);
    }

    @Override
    public void onClick(View v) {
        // The container id must be the one that holds this fragment, or the screen would open
        // elsewhere. addToBackStack(null) lets onBackPressed restore this fragment.
        if(v.getId()==R.id.button_env_license_show){
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_tab_setting, BulbEnvLicenseFragment.newInstance()).addToBackStack(null).commit();
        }else
        if(v.getId()==R.id.button_env_aboutsupport_show){
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_tab_setting, BulbEnvAboutSuppFragment.newInstance()).addToBackStack(null).commit();
        }
    }

}
