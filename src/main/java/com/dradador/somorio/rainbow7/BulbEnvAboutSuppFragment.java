/*
 * Shows the about and support screen: a back button, four rows that open the store listing, a FAQ
 * page, a feedback screen and a messages screen, and the app's version name. onViewCreated binds
 * every click to this fragment, and onClick picks the target by view id. The screen is opened by
 * BulbEnvSetFragment through a back-stack transaction, and the back button returns there.
 */
package com.dradador.somorio.rainbow7;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allaria.doss2014.smartshaker.FeedbackActivity;
import com.allaria.doss2014.smartshaker.MessageActivity;
import com.dradador.somorio.rainbow7.util.LOG;
import com.dradador.somorio.rainbow7.util.UI;

public class BulbEnvAboutSuppFragment extends Fragment  implements View.OnClickListener{
    /**
     * Takes no arguments, so the fragment needs no bundle.
     */
    public static BulbEnvAboutSuppFragment newInstance() {
        return new BulbEnvAboutSuppFragment();
    }

    @TargetApi(11)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bulb_about_support, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() is the view just returned by onCreateView, so the bindings target this
        // fragment's layout.
        UI.bindClick(getActivity(), getView(), R.id.buttonBackSingleListsBtn, this);
        UI.bindClick(getContext(), getView(), R.id.title_bulb_env_title_aboutsupport_rateisapp, this);
        UI.bindClick(getContext(), getView(), R.id.title_bulb_env_title_aboutsupport_message, this);
        UI.bindClick(getContext(), getView(), R.id.title_bulb_env_title_aboutsupport_faq, this);
        UI.bindClick(getContext(), getView(), R.id.title_bulb_env_title_aboutsupport_feedback, this);

        // The version name comes from the package manager; on any failure it is only logged and
        // the text view keeps its layout text.
        try {
            PackageInfo p = getActivity().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String textViewVersionString = p.versionName;
            LOG.log(getClass(), "...textLicen " + textViewVersionString);
            UI.bindText(getContext(), getView(), R.id.textViewVersionString, textViewVersionString);
        } catch (Exception e) {
            LOG.log(this.getClass(), "..err "+e.getMessage());
        }

    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.buttonBackSingleListsBtn){
            // Back goes through the activity, popping the entry BulbEnvSetFragment added to the
            // back stack.
            getActivity().onBackPressed();
        }else
        if(v.getId() == R.id.title_bulb_env_title_aboutsupport_rateisapp){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The store listing uses the fixed id "com.lanvoto", not getPackageName(). It
                // opens through whichever app handles market: links.
                intent.setData(Uri.parse(String.format("market://details?id=%s", "com.lanvoto")));
                startActivity(intent);
        }else
        if(v.getId()==R.id.title_bulb_env_title_aboutsupport_faq){
                // The FAQ address comes from a string resource and opens in whichever app handles
                // it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.title_bulb_env_title_aboutsupport_faq_url))));
        }else
        if(v.getId() == R.id.title_bulb_env_title_aboutsupport_feedback){
                    // The "contentType" extra marks the feedback as coming from this app.
                    Intent intent = new Intent(getContext(), FeedbackActivity.class);
                    intent.putExtra("contentType", "rainbow7feedback");
                    startActivity(intent);
        }else    if(v.getId() == R.id.title_bulb_env_title_aboutsupport_message){
                // Passes a fixed page address through PARAM_URL, along with a title and a content
                // type.
                Intent intent = new Intent(getContext(), MessageActivity.class);
                intent.putExtra(MessageActivity.PARAM_URL, "https://www.vendor.example/pages/app-messages");
                intent.putExtra("title", "User's Guide");
                intent.putExtra("contentType", "rainbownews");
                startActivity(intent);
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
