/*
 * Base fragment that picks up its bulb event listener from the host it is attached to, and builds
 * the broadcast filter for bulb and GATT updates. A listener set through the setter is replaced on
 * attach only when the context implements the interface. Otherwise the earlier value, possibly
 * null, stays in place.
 */
package com.dradador.somorio.rainbow7.frag;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;

import com.dradador.somorio.rainbow7.BluetoothLeService;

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
        // A host that does not implement the interface leaves the listener unchanged, so
        // subclasses must check for null before calling it.
        if(context instanceof BulbFragmentEventListener)
            setBulbFragmentEventListener((BulbFragmentEventListener) context);
    }

    /**
     * Static, so a receiver can be registered with this filter without a fragment instance; it
     * matches seven actions covering bulb data, connection state and UI refresh.
     */
    public static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(BluetoothLeService.ACTION_BULB_TAPCHANGED);
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_BULBCHANGE);
        intentFilter.addAction(BluetoothLeService.ACTION_BULB_DATABAE_REMOVE);

        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);

        intentFilter.addAction(BluetoothLeService.ACTION_UI_BULBCHANGE);
        intentFilter.addAction(BluetoothLeService.ACTION_UI_BULBCHANGE_GROUPONLY);

        return intentFilter;
    }

}
