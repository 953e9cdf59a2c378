package com.dradador.somorio.rainbow7.frag;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;

public class FragmentRoot extends Fragment{
    BulbFragmentEventListener bulbFragmentEventListener;

    public BulbFragmentEventListener getBulbFragmentEventListener() {
        return bulbFragmentEventListener;
    }

    public void setBulbFragmentEventListener(BulbFragmentEventListener bulbFragmentEventListener) {
        this.bulbFragmentEventListener = bulbFragmentEventListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement the listener leave the current value as it is, which may
        // still be null.
        if(context instanceof BulbFragmentEventListener)
            setBulbFragmentEventListener((BulbFragmentEventListener) context);
    }

    /**
     * This is static, so a receiver can be registered without an instance. It matches exactly
     * these seven action strings and nothing else.
     */
    public static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.lanvoto.ble.UITAPCHANGED");
        intentFilter.addAction("com.lanvoto.ble.CHANGE_BULB_DATA");
        intentFilter.addAction("com.lanvoto.ble.DATABASE_ITEM_DELETE");

        intentFilter.addAction("com.lanvoto.ble.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.lanvoto.ble.ACTION_GATT_DISCONNECTED");

        intentFilter.addAction("com.lanvoto.ble.CHANGE_UI_DATA_NOTIFY");
        intentFilter.addAction("com.lanvoto.ble.CHANGE_UI_DATA_NOTIFY_GROUPONLY");

        return intentFilter;
    }

}
