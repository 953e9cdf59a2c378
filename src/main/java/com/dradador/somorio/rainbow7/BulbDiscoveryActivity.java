/*
 * Scans for Bluetooth LE devices whose advertised name matches a GDAOService name and lists each
 * new one as a dismissible card, so the user can pick one and save it as a bulb. onResume loads
 * the saved bulbs and starts a scan. The scan callback keeps matching devices and posts them to
 * mHandler, which adds a card only if the address is neither saved nor already shown.
 * runnableStopRescan ends each scan after MainActivity.SCAN_PERIOD and shows the rescan button.
 * Tapping a card stores it through BulbDataBase, broadcasts ACTION_BULB_ADDDATABASE and closes the
 * screen, and onPause stops scanning and clears all scan state.
 */
package com.dradador.somorio.rainbow7;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BulbDiscoveryActivity extends AppCompatActivity implements RecyclerItemClickListener.OnItemClickListener , View.OnClickListener {

    /**
     * Null on a device without Bluetooth; onResume finishes the activity in that case before any
     * scan can start.
     */
    private BluetoothAdapter mBluetoothAdapter;

    private MaterialListView mListView;
    /**
     * Gates the scan callback: results that arrive after a stop or a timeout are dropped once this
     * is false.
     */
    private boolean mScanning = false;
    /**
     * Devices already matched during the current scan round, used to post each device once;
     * cleared on rescan and in onPause.
     */
    private ArrayList<BluetoothDevice> mLeDevices = new ArrayList<>();
    /**
     * Saved bulbs keyed by device address, reloaded from BulbDataBase in each onResume, so bulbs
     * already stored never get a card.
     */
    private HashMap<String, SingleBulb> mBulbRainBows = new HashMap<>();

    private Button rescanButton;
    private ProgressBar progressIndicator;
    private Button cancelButton;

    /**
     * Message code for a matched device handed from the scan callback to the handler.
     */
    private final int EVT_SCANDEVICE_CALLBACK_RESULT=0xFF01;
    /**
     * Receives matched devices from onLeScan and does the list work here, so the card list is only
     * changed from the handler's thread and not from the scan callback.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case EVT_SCANDEVICE_CALLBACK_RESULT:
                {
                    // Messages with this code but no BluetoothDevice payload are ignored.
                    if(msg.obj!=null && msg.obj instanceof BluetoothDevice) {
                        doAppendListAfterCheck((BluetoothDevice) msg.obj);
                    }
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulb_discovery);

        cancelButton = findViewById(R.id.btnClose);
        cancelButton.setOnClickListener(this);

        rescanButton = findViewById(R.id.btnRescan);
        rescanButton.setOnClickListener(this);
        rescanButton.setVisibility(View.INVISIBLE);  // invisible at first

        progressIndicator = findViewById(R.id.buttonTitleRescanProgress);

        mListView = this.findViewById(R.id.material_listview);
        mListView.getItemAnimator().setAddDuration(300);
        mListView.getItemAnimator().setRemoveDuration(300);
        mListView.addOnItemTouchListener(this);

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    /**
     * Scan timeout: clears the flag, stops the LE scan and swaps the progress bar for the rescan
     * button; any exception is only printed.
     */
    private Runnable runnableStopRescan=new Runnable() {
        @Override
        public void run() {
            mScanning = false;
            try {
                if(mBluetoothAdapter!=null){
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }
                rescanButton.setVisibility(View.VISIBLE);
                progressIndicator.setVisibility(View.INVISIBLE);
            }catch(Exception e){e.printStackTrace();}
        }
    };

    /**
     * With true, the adapter must be non-null, which onResume ensures by finishing otherwise. With
     * false, it only stops scanning and leaves the buttons and any pending timeout as they are;
     * onPause removes the timeout itself.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            //Start SCAN
            mScanning = true;
            LOG.log(this.getClass(), "..START SCANLEDevice "+enable+"\tmScanning "+mScanning);
            rescanButton.setVisibility(View.INVISIBLE);
            progressIndicator.setVisibility(View.VISIBLE);
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            if(mHandler!=null) {
                // 10 seconds for scan BLE
                mHandler.removeCallbacks(runnableStopRescan);
                mHandler.postDelayed(runnableStopRescan, MainActivity.SCAN_PERIOD);
            }
        } else {
            //stop SCAN
            mScanning = false;
            if(mBluetoothAdapter!=null) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }

        }
    }

    /**
     * call back for scanning the device
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback(){
        // May fire many times per device; the contains check and the mScanning flag limit each
        // device to one post per scan round. Every GDAOService name is compared case-insensitively
        // with the advertised name, and each non-matching entry writes its own FIND log line.
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            if (mLeDevices != null && !mLeDevices.contains(device)  && mScanning) {
                try {
                    for(GDAOService service : GDAOService.values()){
                        if( StringUtils.equalsIgnoreCase(service.getName(), device.getName()) ){
                            mLeDevices.add(device);
                            // do run on HANDLE
                            if(mHandler!=null) {
                                Message message = mHandler.obtainMessage(EVT_SCANDEVICE_CALLBACK_RESULT);
                                message.what = EVT_SCANDEVICE_CALLBACK_RESULT;
                                message.obj = device;
                                mHandler.sendMessage(message);
                            }
                            // The device is serialized with Gson only for the log line.
                            String devicestr = (new Gson()).toJson(device);
                            LOG.log(getClass(), " BulbScanFragment [BINGO] "+devicestr+"\t rssi "+rssi+"\t scanRecord");
                        }else{
                            LOG.log(getClass(), " BulbScanFragment  [FIND]" +device.getName() + "\t address "+device.getAddress()+"\t rssi "+rssi+"\t scanRecord");
                        }
                    }
                } catch (Exception e) {
                    LOG.log(getClass(), ".BulbScanFragment.err "+e.getMessage());
                }
            }
        }
    };

    /**
     * look for bulb advertisement and append to list
     * @param device the scanned device
     */
    private void doAppendListAfterCheck(final BluetoothDevice device){

                // Bulbs already saved are skipped by exact address match against the map loaded in
                // onResume.
                if (mBulbRainBows!=null && mBulbRainBows.containsKey(device.getAddress())) {
                    return;
                }
                boolean bContain = false;
                // Cards outlive a rescan while mLeDevices is cleared, so the shown cards are
                // checked by tag address, ignoring case, to avoid a second card for the same
                // device.
                if (mListView != null && mListView.getAdapter()!=null && mListView.getAdapter().getItemCount() > 0) {
                    for (int i = 0; i < mListView.getAdapter().getItemCount(); i++) {
                        Card card = mListView.getAdapter().getCard(i);
                        if (card != null && card.getTag() != null) {
                            if (card.getTag()!=null && card.getTag() instanceof SingleBulb) {
                                SingleBulb tag = (SingleBulb) card.getTag();
                                if (tag != null && tag.getmDevice()!=null) {
                                    if (StringUtils.equalsIgnoreCase(tag.getmDevice(), device.getAddress())) {
                                        bContain = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                if (!bContain) {
                    SingleBulb item = new SingleBulb();
                    item.setmDevice(device.getAddress());
                    item.setmDeviceName("Rainbow7");
                    item.setName("Rainbow7");

                    // The first service whose name matches the device name is stored on the item;
                    // with no match the service stays unset.
                    for(GDAOService deviceServiceName : GDAOService.values()) {
                        if (StringUtils.equalsIgnoreCase(device.getName(), deviceServiceName.getName())) {
                            item.setDeviceNameService(deviceServiceName) ;
                            item.setmDeviceName(deviceServiceName.getName());
                            item.setName(deviceServiceName.getName());
                            break;
                        }
                    }
                    // Whatever the loop set, the name shown and stored ends as "Rainbow7"; only
                    // the service field keeps the match.
                    item.setmDeviceName("Rainbow7");
                    item.setName("Rainbow7");

                    // If building the card fails, the device gets no card and stays in mLeDevices,
                    // so it is not posted again until a rescan.
                    if (mListView != null && mListView.getAdapter()!=null) {
                        try {
                            mListView.getAdapter().add(doCreateCard(item));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

    }

    /**
     * The SingleBulb travels as the card tag, which onItemClick and the duplicate check read back;
     * the title is the name and the description the address.
     */
    private Card doCreateCard(SingleBulb item)throws Exception{

        return new Card.Builder(this)
                .setDismissible()
                .setTag(item)
                .withProvider(new CardProvider<>())
                .setLayout(R.layout.material_small_image_card)
                .setTitle(item.getmDeviceName())
                .setDescription(item.getmDevice())
                .setBackgroundColor(getResources().getColor(R.color.background_material_dark))
                .endConfig()
                .build();
    }

    /**
     * Casts the tag to SingleBulb, as set by doCreateCard. Only a successful save stops the scan,
     * removes the card, broadcasts and closes. On failure a toast is shown and scanning continues.
     */
    @Override
    public void onItemClick(@NonNull final Card card, int position) {
        SingleBulb item = (SingleBulb)card.getTag();
        if (BulbDataBase.addBulbItem(BulbDiscoveryActivity.this, item)) {
            // Stop SCAN
            scanLeDevice(false);
            if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            if (mListView != null) {
                mListView.getAdapter().remove(card, true);
            }
            // send broadcast
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(BluetoothLeService.ACTION_BULB_ADDDATABASE);
                    sendBroadcast(intent);
                }
            });
            dismissActivity();
        } else {
            Toast.makeText(this, "Fail to add bulb", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Long clicks do nothing.
     */
    @Override
    public void onItemLongClick(@NonNull Card card, int position) {

    }

    /**
     * Clears the saved map, cards and matched devices so the next onResume starts from an empty
     * list. Removing runnableStopRescan keeps the timeout from firing while paused.
     */
    @Override
    public void onPause() {

        LOG.log(this.getClass(), "...onPause......");
        scanLeDevice(false);
        if (mBulbRainBows != null) {
            mBulbRainBows.clear();
        }
        if(mListView!=null && mListView.getAdapter() !=null){
            mListView.getAdapter().clearAll();
        }
        if(mLeDevices!=null){
            mLeDevices.clear();
        }
        if(mHandler!=null){
            mHandler.removeCallbacks(runnableStopRescan);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        LOG.log(this.getClass(), "...onResume.........");
        super.onResume();

        // A device without Bluetooth has no adapter and nothing to scan with, so the screen closes.
        if (mBluetoothAdapter == null) {
            finish();
            return;
        }
        // This asks the user to turn Bluetooth on, but the scan below starts immediately without
        // waiting for the result.
        if (!mBluetoothAdapter.isEnabled()) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, MainActivity.REQUEST_ENABLE_BT);
            }
        }

        // Reloaded on every resume so bulbs saved meanwhile are excluded; a duplicate address
        // keeps the last item read.
        if (mBulbRainBows != null) {
            mBulbRainBows.clear();
            List<SingleBulb> bulbs = BulbDataBase.getAllBulbItems(this);
            for (SingleBulb item : bulbs) {
                mBulbRainBows.put(item.getmDevice(), item);
            }
        }

        // Starts scanning straight away; matches arrive through mLeScanCallback and mHandler.
        scanLeDevice(true);

    }

    /**
     * Dismisses activity
     */
    private void dismissActivity() {

        // This cancels classic discovery only; the LE scan is stopped in onPause, which finishing
        // the activity runs.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        finish();
    }

    @Override
    public void onClick(View v) {

        // Rescan clears the matched devices so earlier devices can be posted again; cards still
        // shown are filtered out by doAppendListAfterCheck. Exceptions are swallowed.
        if(v.getId()==R.id.btnRescan) {
                // Do Again
                try{
                    if(mLeDevices!=null){
                        mLeDevices.clear();
                    }
                    scanLeDevice(true);
                }catch(Exception e){

                }
        } else            if(v.getId()==R.id.btnClose) {
                // Closes the screen without saving anything.
                dismissActivity();
        }
    }


}
