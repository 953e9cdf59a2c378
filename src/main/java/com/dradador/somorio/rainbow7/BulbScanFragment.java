/*
 * Shows a full-screen dialog that runs a Bluetooth LE scan for bulbs and lists each new one as a
 * card the user can tap to save. onResume asks for Bluetooth to be turned on if it is off, reloads
 * the saved bulbs into mBulbRainBows keyed by address, then starts a scan that a delayed runnable
 * stops after MainActivity.SCAN_PERIOD. Scan results arrive in mLeScanCallback, which keeps
 * devices whose name matches a GDAOService name and hands them through mHandler to
 * doAppendListAfterCheck. That method skips saved or already listed addresses before adding a
 * card. onPause stops the scan and clears the map, the list, the device cache and the pending
 * stop.
 */
package com.dradador.somorio.rainbow7;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.peldavan.materialList.card.Card;
import com.peldavan.materialList.card.CardProvider;
import com.peldavan.materialList.listeners.RecyclerItemClickListener;
import com.peldavan.materialList.view.MaterialListView;
import com.google.gson.Gson;
import com.dradador.service.data.GDAOService;
import com.dradador.somorio.rainbow7.data.BulbDataBase;
import com.dradador.somorio.rainbow7.data.SingleBulb;
import com.dradador.somorio.rainbow7.util.LOG;
import com.dradador.somorio.rainbow7.util.UI;
import com.rey.material.drawable.ThemeDrawable;
import com.rey.material.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Listens for card taps on the list and for clicks on the title bar's close and rescan buttons.
 */
public class BulbScanFragment extends DialogFragment implements RecyclerItemClickListener.OnItemClickListener, View.OnClickListener {

    /**
     * Set in onViewCreated from the system BluetoothManager; onResume calls it without a null
     * check, so the view must have been created before the fragment resumes.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Gate for onLeScan: results that arrive after the flag drops are ignored, so dismiss and the
     * timed stop also shut out late callbacks.
     */
    private boolean mScanning = false;
    /**
     * Devices already accepted in the current scan session; a device found here is not posted
     * again, and onPause empties it so the next session reports everything afresh.
     */
    private ArrayList<BluetoothDevice> mLeDevices = new ArrayList<>();

    private MaterialListView mListView;

    public static BulbScanFragment newInstance() {
        return new BulbScanFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame plus a translucent full-screen theme makes the dialog cover the screen;
        // onCreateView then paints the window background itself.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // requestFeature has to run before the dialog's content view is set, which is why it is
        // done here while the view is being created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        ViewUtil.setBackground(getDialog().getWindow().getDecorView(), new ThemeDrawable(R.array.bg_window));
        return inflater.inflate(R.layout.fragment_bulb_scan, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UI.bindClick(getContext(), getView(), R.id.buttonTitleClose, this);
        UI.bindClick(getContext(), getView(), R.id.buttonTitleReScan, this);

        mListView = getView().findViewById(R.id.material_listview);
        // 300 ms add and remove animations for cards that appear during the scan and for the card
        // removed when a bulb is chosen.
        mListView.getItemAnimator().setAddDuration(300);
        mListView.getItemAnimator().setRemoveDuration(300);

        mListView.addOnItemTouchListener(this);

        // The adapter is fetched once here and reused by every later scan start and stop.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    /**
     * The card's tag is the SingleBulb itself: doAppendListAfterCheck reads it back to spot
     * duplicate addresses, and onItemClick casts it to save the bulb. The title shows the name and
     * the description shows the device address.
     */
    private Card doCreateCard(SingleBulb item) throws Exception {
        return new Card.Builder(getActivity())
                .setDismissible()
                .setTag(item)
                .withProvider(new CardProvider())
                .setLayout(R.layout.material_small_image_card)
                .setTitle(item.getmDeviceName())
                .setDescription(item.getmDevice())
                .setBackgroundColor(getResources().getColor(R.color.background_material_dark))
                .endConfig()
                .build();
    }

    @Override
    public void dismiss() {

        // Clearing the flag before the dialog goes away makes any scan callback still in flight
        // drop its result.
        mScanning = false;

        super.dismiss();
    }

    @Override
    public void onPause() {

        LOG.log(getClass(), "...onPause......");

        // Stops the radio scan whenever the dialog leaves the foreground; onResume starts a new
        // one.
        scanLeDevice(false);

        // Resets all session state so onResume starts from an empty list; the saved bulbs are
        // reloaded there.
        if(mBulbRainBows != null) {
            mBulbRainBows.clear();
        }

        if(mListView != null && mListView.getAdapter() != null) {
            mListView.getAdapter().clearAll();
        }

        if(mLeDevices != null) {
            mLeDevices.clear();
        }

        // Drops the pending timed stop so it cannot fire after the fragment has paused.
        if(mHandler != null) {
            mHandler.removeCallbacks(runnableStopRescan);
        }


        super.onPause();
    }

    @Override
    public void onResume() {

        LOG.log(getClass(), "...onResume.........");

        super.onResume();
        // This only asks the user to enable Bluetooth; the scan below is started either way.
        if (!mBluetoothAdapter.isEnabled()) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, MainActivity.REQUEST_ENABLE_BT);
            }
        }

        // Reloads saved bulbs keyed by device address so doAppendListAfterCheck can leave stored
        // bulbs out of the list.
        if(mBulbRainBows != null) {
            mBulbRainBows.clear();

            for(SingleBulb item : BulbDataBase.getAllBulbItems(getActivity())) {
                mBulbRainBows.put(item.getmDevice(), item);
            }
        }

        scanLeDevice(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Classic discovery is cancelled here; the LE scan itself is stopped through scanLeDevice.
        if(mBluetoothAdapter != null) {
            if(mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
        }
    }


    /**
     * Called by the Bluetooth stack for each advertisement received, often many times for the same
     * device; it only filters and logs, and forwards matches through mHandler so the list is
     * changed on the handler's thread.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

                if (mLeDevices != null) {
                    // Skips devices already accepted and any result that arrives after mScanning
                    // was cleared.
                    if (!mLeDevices.contains(device) && mScanning) {
                        try {
                            String devicestr = "";
                            // A device qualifies only if its advertised name equals a GDAOService
                            // name, ignoring case; a null device name matches no non-null service
                            // name, so such devices are only logged.
                            for (GDAOService service : GDAOService.values()) {

                                if (StringUtils.equalsIgnoreCase(service.getName(), device.getName())) {
                                    mLeDevices.add(device);

                                    if (mHandler != null) {
                                        // The device rides in obj for handleMessage to unpack.
                                        Message message = mHandler.obtainMessage(EVT_SCANDEVICE_CALLBACK_RESULT);
                                        message.what = EVT_SCANDEVICE_CALLBACK_RESULT;
                                        message.obj = device;
                                        mHandler.sendMessage(message);
                                    }
                                    // Gson serializes the device only for the log line.
                                    devicestr = new Gson().toJson(device);
                                    LOG.log(getClass(), " BulbScanFragment [BINGO] " + devicestr + "\t rssi " + rssi + "\t scanRecord");
                                } else {
                                    LOG.log(getClass(), " BulbScanFragment  [FIND]" + device.getName() + "\t address " + device.getAddress() + "\t rssi " + rssi + "\t scanRecord");
                                }
                            }
                        } catch (Exception e) {
                            LOG.log(getClass(), ".BulbScanFragment.err " + e.getMessage());
                        }
                    }
                }
        }
    };

    /**
     * Message code for a matching device found by the scan; handleMessage ignores every other
     * code.
     */
    private final int EVT_SCANDEVICE_CALLBACK_RESULT = 0xFF01;
    /**
     * Built without a Looper argument, so it binds to the Looper of the thread that creates the
     * fragment; card additions and the timed stop both run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == EVT_SCANDEVICE_CALLBACK_RESULT) {

                // Only BluetoothDevice payloads reach the list.
                if(msg.obj != null && msg.obj instanceof BluetoothDevice) {
                    doAppendListAfterCheck((BluetoothDevice) msg.obj);
                }
            }
        }
    };
    /**
     * Posted by scanLeDevice to end a scan after MainActivity.SCAN_PERIOD milliseconds: it clears
     * the gate, stops the radio and swaps the progress indicator back to the rescan label.
     */
    private Runnable runnableStopRescan = new Runnable() {
        @Override
        public void run() {
            mScanning = false;
            try {
                if (mBluetoothAdapter != null) {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }

                UI.bindSetVisibleDirect(getContext(), getView(), R.id.buttonTitleRescanText, View.VISIBLE);
                UI.bindSetVisibleDirect(getContext(), getView(), R.id.buttonTitleRescanProgress, View.INVISIBLE);
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Saved bulbs by device address, filled in onResume from BulbDataBase and cleared in onPause;
     * used only to keep stored bulbs out of the scan list.
     */
    private HashMap<String, SingleBulb> mBulbRainBows = new HashMap<>();
    /**
     * With enable true it raises the gate, shows the progress indicator, starts scanning and
     * schedules the stop. With enable false it lowers the gate and stops the radio without
     * touching the indicator.
     */
    private void scanLeDevice(final boolean enable) {


        if (enable) {
            mScanning = true;
            LOG.log(getClass(), "..START SCANLEDevice " + enable + "\tmScanning " + mScanning);

            UI.bindSetVisibleDirect(getContext(), getView(), R.id.buttonTitleRescanText, View.INVISIBLE);
            UI.bindSetVisibleDirect(getContext(), getView(), R.id.buttonTitleRescanProgress, View.VISIBLE);

            // stopLeScan needs this same callback object to stop the scan.
            mBluetoothAdapter.startLeScan(mLeScanCallback);

            // stop the scan automatically after 10 seconds
            if(mHandler != null) {
                // Removing the earlier stop means a rescan restarts the full period. For example,
                // a rescan 4 s into a scan ends SCAN_PERIOD after the rescan, not at the first
                // scan's deadline.
                mHandler.removeCallbacks(runnableStopRescan);
                mHandler.postDelayed(runnableStopRescan, MainActivity.SCAN_PERIOD);
            }
        } else {
            mScanning = false;
            if(mBluetoothAdapter != null) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }

    }

    /**
     * Returns early when the address is saved, or when a listed card already carries that address
     * (compared ignoring case); otherwise it builds a SingleBulb and adds its card. Example: with
     * saved address A, a result for A is dropped; a first result for B adds a card; a later B
     * finds that card and stops.
     */
    private void doAppendListAfterCheck(BluetoothDevice device) {

        boolean bContain = false;

        if(mBulbRainBows == null || !mBulbRainBows.containsKey(device.getAddress())) {

            if(mListView != null && mListView.getAdapter() != null && mListView.getAdapter().getItemCount() > 0) {
                for(int i =0;i < mListView.getAdapter().getItemCount();i++) {
                    Card card = mListView.getAdapter().getCard(i);
                    if(card != null && card.getTag() != null && card.getTag() instanceof SingleBulb) {
                        SingleBulb tag = (SingleBulb) card.getTag();
                        if(tag.getmDevice() != null && StringUtils.equalsIgnoreCase(tag.getmDevice(), device.getAddress())) {
                            bContain = true; break;
                        }
                    }
                }
            }

            if(bContain) return;

            // The new bulb is keyed by the device address; the service match below records which
            // GDAOService the device advertised, the value BulbSettingSingleFragment compares
            // against GDAOService.Rainbow7.
            final SingleBulb item = new SingleBulb();
            item.setmDevice(device.getAddress());
            item.setmDeviceName("Rainbow7");
            item.setName("Rainbow7");

            for(GDAOService deviceServiceName : GDAOService.values()) {

                if (StringUtils.equalsIgnoreCase(device.getName(), deviceServiceName.getName())) {
                     item.setDeviceNameService(deviceServiceName);
                    item.setmDeviceName(deviceServiceName.getName());
                    item.setName(deviceServiceName.getName());
                    break;
                }
            }

            item.setmDeviceName("Rainbow7");
            item.setName("Rainbow7");


            if(mListView != null && mListView.getAdapter() != null) {
                try {
                    // If doCreateCard fails, the error is printed and the device is simply not
                    // listed.
                    mListView.getAdapter().add(doCreateCard(item));
                }catch(Exception e){ e.printStackTrace();}
            }
        }
    }

    /**
     * Saves the tapped bulb. Only on success does it stop scanning, remove the card, broadcast
     * ACTION_BULB_ADDDATABASE and close the dialog; on failure the scan and list stay as they are
     * and a toast is shown.
     */
    @Override
    public void onItemClick(@NonNull Card card, int position) {
        // Every card here comes from doCreateCard, so the tag is the SingleBulb it was built from.
        SingleBulb item = (SingleBulb) card.getTag();
        if(BulbDataBase.addBulbItem(getContext(), item)) {

            scanLeDevice(false);
            if(mBluetoothAdapter != null) {
                if(mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.cancelDiscovery();
                }
            }

            if(mListView != null) {
                mListView.getAdapter().remove(card, true);
            }

            // On the UI thread, where touch callbacks run, runOnUiThread runs the action at once,
            // so the broadcast goes out before dismiss below.
            getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(BluetoothLeService.ACTION_BULB_ADDDATABASE);
                getActivity().sendBroadcast(intent);
            }
        });

        dismiss();

        } else {
            Toast.makeText(getContext(), "Fail to add bulb", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onItemLongClick(@NonNull Card card, int position) {

    }

    @Override
    public void onClick(View v) {
        // scanLeDevice(true) also reschedules the timed stop; any exception it throws is
        // discarded.
        if(v.getId() == R.id.buttonTitleReScan) {
            try {
            scanLeDevice(true);
            }catch(Exception e){}

        } else if(v.getId() == R.id.buttonTitleClose) {
            dismiss();
        }
    }
}
