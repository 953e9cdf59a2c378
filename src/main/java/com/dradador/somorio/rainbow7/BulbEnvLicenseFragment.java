/*
 * Shows the license text, read from a raw resource, below a back button that returns to the
 * settings screen.
 */
package com.dradador.somorio.rainbow7;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradador.somorio.rainbow7.util.UI;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class BulbEnvLicenseFragment extends Fragment implements View.OnClickListener{
    /**
     * Takes no arguments, so the fragment needs no bundle.
     */
    public static BulbEnvLicenseFragment newInstance() {
        return new BulbEnvLicenseFragment();
    }

    @TargetApi(11)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bulb_env_license, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() is the inflated license layout, valid once onViewCreated runs.
        UI.bindClick(getActivity(),getView(), R.id.buttonBackSingleListsBtn,this );
        try (InputStream license = getResources().openRawResource(R.raw.iluv_license)) {
            // Reads the whole raw resource into one string, then closes it. Any failure is
            // ignored, and the text view keeps its layout text.
            String textLicense = IOUtils.toString(license);
            UI.bindText(getContext(),getView(), R.id.textViewLicense, textLicense);
        }catch(Exception e){}

    }

    @Override
    public void onClick(View v) {
        // Pops the back-stack entry BulbEnvSetFragment added, which returns to the settings
        // screen.
        if(v.getId()==R.id.buttonBackSingleListsBtn){
            getActivity().onBackPressed();
        }
    }

    /**
     * Lifecycle methods only defer to the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
