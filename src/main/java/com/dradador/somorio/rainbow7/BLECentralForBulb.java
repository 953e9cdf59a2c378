/*
 * Connects the app to the Bluetooth LE bulbs stored in BulbDataBase and routes GATT events and
 * write requests between the UI and a bound BluetoothLeService. initBluetooth binds and starts the
 * service and registers one broadcast receiver. That receiver handles adapter on/off changes,
 * disconnects, service discovery, incoming data, write requests and database add/delete notices.
 * Writes never go to the GATT directly: schedule, time and data requests are broadcast as
 * ACTION_DATA_WRITE, come back through the same receiver, and reach doBulbWrite, which looks up
 * the write characteristic saved for that device address during discovery. The service reference
 * is set only once binding completes, and most methods do nothing while it is still null, so
 * initBluetooth must run first.
 */
package com.dradador.somorio.rainbow7;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dradador.service.data.GDAOService;
import com.dradador.somorio.rainbow7.ble.Rainbow7GattAttributes;
import com.dradador.somorio.rainbow7.data.BulbDataBase;
import com.dradador.somorio.rainbow7.data.SingleBulb;
import com.dradador.somorio.rainbow7.util.LOG;
import com.dradador.somorio.rainbow7.util.TOT;
import com.dradador.somorio.rainbow7.util.UtilBulb;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Single shared instance (see getInstance) that holds the bound service, three characteristic maps
 * keyed by device address, and optional listeners. It reaches bulbs only through the service
 * field, which stays null until the binding callback runs.
 */
public class BLECentralForBulb {

    /**
     * Called for each stored bulb with a device address, right after a connect request for it is
     * issued when the service binds.
     */
    public static interface BLEBulbAlarmConnectListener {
        public void OnBulbConnectForAlaram(Context context, BluetoothLeService leService, SingleBulb item);
    }
    /**
     * Holds one listener; the setter replaces any previous one, and null turns the callback off.
     */
    BLEBulbAlarmConnectListener bulbAlarmConnectListener;
    public BLEBulbAlarmConnectListener getBulbAlarmConnectListener() {
        return bulbAlarmConnectListener;
    }
    public void setBulbAlarmConnectListener(
            BLEBulbAlarmConnectListener bulbAlarmConnectListener) {
        this.bulbAlarmConnectListener = bulbAlarmConnectListener;
    }

    /**
     * Receives the service when it binds, and null when the service connection is lost.
     */
    public static interface BluetoothLeServiceConnectionListener {
        public void onBluetoothLEServiceConnectionChanged(Context context,BluetoothLeService leService);
    }
    BluetoothLeServiceConnectionListener bluetoothLeServiceConnectionListener;
    public BluetoothLeServiceConnectionListener getBluetoothLeServiceConnectionListener() {
        return bluetoothLeServiceConnectionListener;
    }
    public void setBluetoothLeServiceConnectionListener(
            BluetoothLeServiceConnectionListener bluetoothLeServiceConnectionListener) {
        this.bluetoothLeServiceConnectionListener = bluetoothLeServiceConnectionListener;
    }

    /**
     * Gets true for STATE_ON and false for STATE_OFF only; turning-on and turning-off states are
     * not forwarded.
     */
    public static interface BluetoothAdapterConnectionListener {
        public void onBluetoothAdapterStatusChanged(Context context,Boolean isOn);
    }
    BluetoothAdapterConnectionListener bluetoothAdapterConnectionListener;
    public BluetoothAdapterConnectionListener getBluetoothAdapterConnectionListener() {
        return bluetoothAdapterConnectionListener;
    }
    public void setBluetoothAdapterConnectionListener(
            BluetoothAdapterConnectionListener bluetoothAdapterConnectionListener) {
        this.bluetoothAdapterConnectionListener = bluetoothAdapterConnectionListener;
    }

    /**
     * One filter serves the single receiver. It mixes the system adapter-state action with actions
     * from BluetoothLeService. ACTION_DATA_WRITE is also sent by this class, so write requests
     * loop back through the receiver.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_WRITE);
        intentFilter.addAction(BluetoothLeService.ACTION_BULB_ADDDATABASE);
        intentFilter.addAction(BluetoothLeService.ACTION_BULB_DEL_DATABASE);
        return intentFilter;
    }


    /**
     * Becomes true when initBluetooth reaches receiver registration, and false again in
     * uninitBluetooth.
     */
    private boolean mDidInitBluetooth;
    /**
     * Read characteristic per device address, saved during discovery. It is read again when the
     * notify characteristic is enabled for the same address.
     */
    HashMap<String,BluetoothGattCharacteristic> BleGatCharsReads = new HashMap<String, BluetoothGattCharacteristic>();
    /**
     * Write characteristic per device address. doBulbWrite treats an entry here as ready to write,
     * and a missing entry as a reason to connect instead.
     */
    HashMap<String,BluetoothGattCharacteristic> BleGatCharsWrites = new HashMap<String, BluetoothGattCharacteristic>();
    /**
     * Notify characteristic per device address; filled during discovery and cleared together with
     * the other two maps.
     */
    HashMap<String,BluetoothGattCharacteristic> BleGatCharsNotifications = new HashMap<String, BluetoothGattCharacteristic>();

    // BLE
    private BluetoothLeService mBluetoothLeService;
    /**
     * Created lazily on the first getInstance call and never replaced afterwards.
     */
    private static BLECentralForBulb instance;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Serves as the Context for database access, broadcasts, resources and UI-thread work.
     * initBluetooth replaces it when it is given an Activity.
     */
    private Activity mActivity;
    /**
     * The first call fixes the instance. The cast throws ClassCastException if that first context
     * is not an Activity. Later calls ignore the argument.
     */
    public static BLECentralForBulb getInstance(Context context){
        if(instance == null){
            instance = new BLECentralForBulb((Activity)context);
        }

        return instance;
    }

    public boolean isInitBluetooth(){
        return mDidInitBluetooth;
    }
    /**
     * Steps run in order: adapter check, resetting connected flags on the UI thread, binding and
     * starting the service, then re-registering the receiver. Binding is asynchronous, so
     * mBluetoothLeService is still null when this method returns.
     */
    public void initBluetooth(Context context){
        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();


        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            // Returning here skips binding and registration, so isInitBluetooth stays false on
            // devices without an adapter.
            Toast.makeText(mActivity, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            return;
        }

        // An Activity context replaces the stored activity; any other context keeps the activity
        // given at construction.
        if(context!=null && context instanceof Activity){
            mActivity = (Activity)context;
        }

        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initBulb(mActivity);
                }
            });
        }

        Intent gattServiceIntent = new Intent(context, BluetoothLeService.class);
        // The service is both bound and started, so it keeps running after an unbind until
        // stopService is called in uninitBluetooth.
        context.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        context.startService(gattServiceIntent);

        // 기존 등록 해제 실패는 무시하고, 항상 다시 등록한다..
        try {
            if (mGattUpdateReceiver != null) {
                context.unregisterReceiver(mGattUpdateReceiver);
            }
        } catch (IllegalArgumentException e) {
            // A return inside catch does not skip finally. Registration below therefore runs
            // whether or not unregistering threw, for example IllegalArgumentException when the
            // receiver was not registered yet.
            return;
        } catch (Exception e) {
            return;
        } finally {
            // From API 33 a runtime receiver needs an export flag. RECEIVER_NOT_EXPORTED limits
            // app-defined broadcasts to those sent from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
            }
            mDidInitBluetooth=true;
        }
    }

    /**
     * Each of the three steps catches its own exceptions, so a failing unregister or unbind does
     * not stop the rest. The flag always ends false.
     */
    public void uninitBluetooth(Context context){
        try{
            context.unregisterReceiver(mGattUpdateReceiver);
        }catch(Exception e){
            e.printStackTrace();
        }

        try {
            context.stopService(new Intent(context, BluetoothLeService.class));
            context.unbindService(mServiceConnection);
        } catch(Exception e){
            LOG.log(getClass(),"..err stop service");
            e.printStackTrace();
        }

        try{
            // Dropping the service makes connect, write and discovery handling quietly do nothing
            // until a new binding. Clearing the maps makes later writes request a connect instead
            // of using old characteristics.
            mBluetoothLeService=null;
            if(BleGatCharsReads!=null && BleGatCharsReads.size()>0){
                BleGatCharsReads.clear();
            }
            if(BleGatCharsWrites!=null && BleGatCharsWrites.size()>0){
                BleGatCharsWrites.clear();
            }
            if(BleGatCharsNotifications!=null && BleGatCharsNotifications.size()>0){
                BleGatCharsNotifications.clear();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        mDidInitBluetooth=false;
    }

    /**
     * Sets connected to false on each loaded bulb and group item. Unlike other methods here,
     * nothing writes these items back with addBulbItem.
     */
    public void initBulb(Context context){
        // 리스트 보여지기 전에 connection flag 우선 false 셋팅..

        //전등 목록 Db에서 로드하기..
        List<SingleBulb> dbblist = BulbDataBase.getAllBulbItems(context);
        for(SingleBulb item: dbblist){
            item.setConnected(false);
        }

        //그룹 리스트 db에서 로드..
        List<SingleBulb> groupList = BulbDataBase.getAllGroups(context);
        for(SingleBulb item: groupList){
            item.setConnected(false);
        }
    }

    /**
     * Returns null before the binding completes, after uninitBluetooth, or after the service
     * connection is lost.
     */
    public BluetoothLeService getmBluetoothLeService() {
        return mBluetoothLeService;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }



    /**
     * The system calls these callbacks on the main thread. On connect, the service is taken from
     * the local binder, every stored bulb gets a connect request, and then the listeners are told.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast to LocalBinder holds only when the service runs in this process and returns
            // that binder.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!mBluetoothLeService.initialize()) {
            }
            // Bulbs whose address is null or empty (StringUtils.isEmpty covers both) are skipped;
            // every other stored bulb gets a connect request.
            List<SingleBulb> dbblist = BulbDataBase.getAllBulbItems(mActivity);
            for(SingleBulb item: dbblist){
                if(StringUtils.isEmpty(item.getmDevice()) || item.getmDevice()==null || mBluetoothLeService==null)
                    continue;

                mBluetoothLeService.connect(item.getmDevice());

                // The listener runs before the connection is actually made; connection outcomes
                // arrive later as GATT broadcasts.
                if(getBulbAlarmConnectListener()!=null)
                    getBulbAlarmConnectListener().OnBulbConnectForAlaram(mActivity, mBluetoothLeService, item);
            }

            if(bluetoothLeServiceConnectionListener!=null){
                bluetoothLeServiceConnectionListener.onBluetoothLEServiceConnectionChanged(mActivity, mBluetoothLeService);
            }
        }

        // The system calls this when the service is lost unexpectedly, not when unbindService is
        // called. The service closes all of its connections before the reference is dropped.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if(mBluetoothLeService!=null ){
                mBluetoothLeService.closeAll();
                mBluetoothLeService = null;
            }

            if(bluetoothLeServiceConnectionListener!=null){
                bluetoothLeServiceConnectionListener.onBluetoothLEServiceConnectionChanged(mActivity, null);
            }
        }
    };

    public void onUserAllowPermission(){

    }

    /**
     * Private, so instances come only from getInstance.
     */
    private BLECentralForBulb(Activity activity){
        mActivity=activity;
    }

    public BluetoothLeService getBluetoothLEService(){
        return mBluetoothLeService;
    }

    /**
     * Goes up with each write request sent and down with each one the receiver handles. The logged
     * value therefore shows how many requests are still waiting.
     */
    private int _debugCounter=0;

    /**
     * Runs on the main thread. The adapter-state test is a separate if, so an adapter intent then
     * also passes through the else-if chain, which has no branch for it.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {

                Log.w("Jake", "ACTION_STATE_CHANGED: " + intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1));
                // EXTRA_STATE defaults to -1 when absent, which matches neither STATE_OFF nor
                // STATE_ON.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    Log.w("Jake", "Bletooth status is OFF");

                    if(bluetoothAdapterConnectionListener!=null)
                        bluetoothAdapterConnectionListener.onBluetoothAdapterStatusChanged(context,false);
                } else
                    if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                    Log.w("Jake", "Bletooth status is ON");
                        if(bluetoothAdapterConnectionListener!=null)
                            bluetoothAdapterConnectionListener.onBluetoothAdapterStatusChanged(context,true);
                }
            }

            if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                //connect bulb가 disconnect된 경우
                disconnectedHandler(context, intent);
            } else if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                // 발견된 서비스에서 read/write/notify 특성을 수집한다..
                String deviceid=intent.getStringExtra(BluetoothLeService.EXTRA_GATT_ID);
                // Discovery is ignored while the service is unbound. Characteristics are collected
                // only for the stored bulb whose address matches the intent id, ignoring case.
                if(mBluetoothLeService!=null){

                    List<SingleBulb> dbblist = BulbDataBase.getAllBulbItems(mActivity);
                    for(SingleBulb item: dbblist){
                        if(!item.getmDevice().equalsIgnoreCase(deviceid))
                            continue;

                        collectReadWriteCharactersitics(item, mBluetoothLeService.getSupportedGattServices(item.getmDevice()));
                    }
                }
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                ///어떤 전등으로 부터 데이터가 도착했다..
                onReceiveDataFromBulb(context, intent);
            } else if (BluetoothLeService.ACTION_DATA_WRITE.equals(action)) {
                //특정 램프에게 값을 전달한다..
                Log.d("Jake",  "ACTION_DATA_WRITE doBulbWrite:(" + --_debugCounter + ")");
                // The device id and payload come from the extras set in _requestToWriteData; data
                // may be null if a sender left it out.
                String deviceid=intent.getStringExtra(BluetoothLeService.EXTRA_GATT_ID);
                byte[] data=intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA_BYARR);
                if(deviceid==null){
                    Log.d("ACTION_DATA_WRITE", "Unknown device id to write");
                }else{
                    doBulbWrite(context, deviceid, data);
                }
            } else if (BluetoothLeService.ACTION_BULB_ADDDATABASE.equals(action)) {
                //전등이 추가된 경우
                LOG.log(getClass(), ".ACTION_BULB_ADDDATABASE.검색후 목록에 추가하면 날아오는 이베느다 이때 추가된 목록을 가지고 연결을 시킨다..");

                // A new database entry refreshes every stored bulb's connected flag from the
                // service and sends a connect request to each bulb that is not connected.
                if(mBluetoothLeService!=null){
                    List<SingleBulb> dbblist = BulbDataBase.getAllBulbItems(mActivity);
                    for(SingleBulb item: dbblist){
                        UtilBulb.BULBLOG(mActivity, item, null);

                        item.setConnected(isBulbConnected(item));
                        //연결이 끊어진 경우 연결을 시도함..
                        if(!isBulbConnected(item)){
                            connectBulb(item);
                        }
                    }
                }

                // The received intent is reused with a new action and its original extras, then
                // rebroadcast. This happens even when the service is unbound.
                intent.setAction(BluetoothLeService.ACTION_BULB_TAPCHANGED);
                mActivity.sendBroadcast(intent);
            } else if (BluetoothLeService.ACTION_BULB_DEL_DATABASE.equals(action)) {
                //삭제된 전등이 연결되어 있으면 끊어준다..
                LOG.log(TOT.TD_20161227_BULB_DEL, getClass(), ".ACTION_BULB_DEL_DATABASE. 쉐이커 마이목록에서 삭제시 연결되어있으면 끊어주기..");

                LOG.log(TOT.TD_20161227_BULB_DEL, getClass(), "..mBluetoothLeService "+mBluetoothLeService);
                // The deleted bulb arrives as Gson JSON under an extra named after the SingleBulb
                // class; only its device address is used, to disconnect it.
                String paramBulb = intent.getStringExtra(SingleBulb.class.getName());
                LOG.log(TOT.TD_20161227_BULB_DEL, getClass(), "..연결을 끊어버린 데이타에 대한 정보  paramBulb "+paramBulb);
                if(paramBulb!=null && mBluetoothLeService!=null){
                    SingleBulb rainBow  = new Gson().fromJson(paramBulb, SingleBulb.class);
                    if(rainBow!=null){
                        LOG.log(TOT.TD_20161227_BULB_DEL, getClass(), "..연결을 끊어버린 데이타에 대한 정보  id "+rainBow.getmDevice());
                        mBluetoothLeService.disconnect(rainBow.getmDevice());
                    }
                }
            }
        }
    };

    /**
     * Returns false when the service or the write characteristic is missing, and otherwise returns
     * writeBytes' result. The receiver ignores this value. With no write characteristic, only a
     * connect is requested and this data is not written, so it must be sent again after discovery.
     */
    private boolean doBulbWrite(Context context,String deviceid, byte[] data){
        LOG.log(getClass(), "call doBulbWrite ");
        LOG.log(getClass(), "call doBulbWrite context "+context);
        LOG.log(getClass(), "call doBulbWrite deviceid "+deviceid);
        LOG.log(getClass(), "call doBulbWrite data "+data);

        if(mBluetoothLeService==null){
            LOG.log(getClass(), "call doBulbWrite but mBluetoothLeService is null");
            return false;
        }

        if(BleGatCharsWrites==null){
            LOG.log(getClass(), "call doBulbWrite but BleGatCharsWrites is null");
            return false;
        }

        BluetoothGattCharacteristic gattCharacteristicWrite = BleGatCharsWrites.get(deviceid);
        LOG.log(getClass(), ">>doBulbWrite "+deviceid+"\tgattCharacteristicWrite "+gattCharacteristicWrite);
        //연결이 되지 않은 경우 .........
        if(gattCharacteristicWrite==null){
            mBluetoothLeService.connect(deviceid);
        }else{
            try {
                // Any logging failure is swallowed so it cannot prevent the write.
                UtilBulb.BULBLOG(context, null, data);
            }catch(Exception e){}

            return mBluetoothLeService.writeBytes(
                    deviceid,
                    gattCharacteristicWrite,
                    data);
        }

        return false;
    }

    private boolean isBulbConnected(SingleBulb item){
        // Parsed as (service != null && item != null) ? isConnected : false, so either null yields
        // false.
        return mBluetoothLeService!=null && item!=null?mBluetoothLeService.isConnected(item.getmDevice()):false;
    }

    /**
     * Does nothing while the service is unbound; success is reported later through GATT
     * broadcasts.
     */
    public void connectBulb(SingleBulb item){
        if(mBluetoothLeService!=null && item!=null){
            mBluetoothLeService.connect(item.getmDevice());
        }
    }

    public void disConnectBulb(SingleBulb item){
        if(mBluetoothLeService!=null && item!=null){
            mBluetoothLeService.disconnect(item.getmDevice());
        }
    }

    /**
     * 지정한 스케쥴을 전등에 전송한다...
     */
    public void updateBulbSchedule(SingleBulb item, int schedIdx, boolean typeOnOff){
        // Rainbow7 devices use indexed schedules with per-schedule repeat days. Other device types
        // go to the two-argument overload, which ignores schedIdx and also saves the item.
        if(item.getDeviceNameService() == GDAOService.Rainbow7){
            byte[]scheduleCmdBytes = typeOnOff?item.composeScheduleOnRawData(schedIdx):item.composeScheduleOffRawData(schedIdx);

            _updateBulbSchedule(item, typeOnOff, scheduleCmdBytes, typeOnOff?item.getScheduleOnRepeatDays(schedIdx):item.getScheduleOffRepeatDays(schedIdx));
        }else{
            updateBulbSchedule(item, typeOnOff);
        }
    }

    /**
     * For a non-empty day list, one write is sent per listed day from 0 to 6, with byte index 2
     * set to that day. For example {1,3} sends two requests, with byte[2]=1 and then 3, and values
     * outside 0–6 are ignored. A null or empty list sends the command once, unchanged. The command
     * needs at least three bytes when days are given.
     */
    private void _updateBulbSchedule(SingleBulb item, boolean typeOnOff,byte[] arrCommandToSend, int[]arrApplyWeek){
        if(arrApplyWeek!=null && arrApplyWeek.length>0){
            int ccc=0;
            // 요일마다 요일 번호를 넣어 한번씩 전송한다..
            for(int n=0;n<7;n++){
                if(ArrayUtils.contains(arrApplyWeek, n)){
                    // The 1<<n value only appears in the log (n=3 gives 8), and ccc stays 0.
                    LOG.log(getClass(),"SCHEDULE weekArray["+n+"]"+ccc+"\t OK value "+((1<<n)));
                    // The same array object is changed in place and passed on every iteration.
                    arrCommandToSend[2] = (byte) n;
                    _requestToWriteData(mActivity, item,arrCommandToSend);
                }else{
                    LOG.log(getClass(),"SCHEDULE weekArray["+n+"]"+ccc+"\t value "+((1<<n)));
                }
            }
        }else{

            try {
                UtilBulb.BULBLOG(mActivity, null, arrCommandToSend);
            } catch (Exception e) {
                e.printStackTrace();
            }
            _requestToWriteData(mActivity, item,arrCommandToSend);
        }
    }

    /**
     * Does not write directly. It broadcasts ACTION_DATA_WRITE with the device address and bytes,
     * and this class's receiver hands that to doBulbWrite. Writes therefore happen only while the
     * receiver is registered.
     */
    private void _requestToWriteData(Context ctx, SingleBulb item, byte[] byteData){
        Intent broadcast = new Intent(BluetoothLeService.ACTION_DATA_WRITE);
        broadcast.putExtra(BluetoothLeService.EXTRA_GATT_ID, item.getmDevice());
        broadcast.putExtra(BluetoothLeService.EXTRA_DATA_BYARR, byteData);
        ctx.sendBroadcast(broadcast);

        Log.d("Jake", "ACTION_DATA_WRITE:(" + ++_debugCounter + ")");
    }

    /**
     * 현재 디바이스에 대한 알람정보 필요한 알람정보를 업데이트 한다..
     */
    public void updateBulbSchedule(SingleBulb item, boolean typeOnOff){
        // Uses the single on/off schedule and its checked days, then saves the item after the
        // write requests are broadcast.
        byte[] scheduleCmdBytes = typeOnOff?item.composeScheduledOnRawData():item.composeScheduledOffRawData();
        _updateBulbSchedule(item, typeOnOff, scheduleCmdBytes, typeOnOff?item.getScheduleOnChekced():item.getScheduleOffChecked());
        BulbDataBase.addBulbItem(mActivity, item);
    }

    /**
     * Bulb에 설정된 스케쥴을 삭제한다...
     * @param item
     */
    public void cleanBulbSchedule(SingleBulb item,int schedIdx, boolean typeOnOff){
        // Sends the reset command once per listed day, with byte 2 set to the day. Unlike
        // _updateBulbSchedule, a null or empty day list sends nothing, because ArrayUtils.contains
        // returns false for it.
        byte[] byteRawCommand = item.getResetScheduleCommand(typeOnOff, schedIdx);
        int[]arrApplyWeeks = typeOnOff?item.getScheduleOnRepeatDays(schedIdx):item.getScheduleOffRepeatDays(schedIdx);
        int len = 7;
        for(int n=0;n<len;n++){
            if(ArrayUtils.contains(arrApplyWeeks, n)){
                byteRawCommand[2] = (byte) n;
                _requestToWriteData(mActivity, item,byteRawCommand);
            }
        }
    }

    /**
     * Called only from discovery, once the write characteristic for the bulb is stored.
     */
    private void writePairingCode(Context context, SingleBulb toWrite) {
        byte[]data = toWrite.composePairingCode();
        _requestToWriteData(context, toWrite, data);
    }

    /**
     * Called on every data arrival from a bulb, as well as by callers outside this class.
     */
    public void syncTime(Context context, SingleBulb toWrite) {
        byte[]data = toWrite.composeTimeCurrent();
        _requestToWriteData(context, toWrite, data);
    }

    /**
     * A null bulb is ignored; otherwise its composed write data is logged as JSON and queued as a
     * write request.
     */
    public void requestWriteData(Context context, SingleBulb toWrite) {
        if(toWrite!=null){
            LOG.log(getClass(), ".....OnBulbActionWrite "+new Gson().toJson(toWrite));
            _requestToWriteData(context, toWrite, toWrite.composeWrite());
        }
    }

    /**
     * Marks the bulb disconnected and saves it. For Rainbow7 it also clears the pairing flag, so
     * the pairing code is written again at the next discovery. The intent is rebroadcast as a bulb
     * change only when its string extra is present.
     */
    private void disconnectedHandler(Context context, Intent intent){
        String paramBulbDataString = intent.getStringExtra(BluetoothLeService.EXTRA_DATA);
        byte[]data=intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA_BYARR);
        String deviceid=intent.getStringExtra(BluetoothLeService.EXTRA_GATT_ID);
        LOG.log(TOT.TD_20161227_BULB_DEL, getClass(), ".SET_INIT_BULB.DISCONNECTED.....deviceid "+deviceid);
        LOG.log(getClass(), ".SET_INIT_BULB.DISCONNECTED...data "+paramBulbDataString);
        if(data!=null)
            LOG.log(getClass(), " SET_INIT_BULB bytearr "+Arrays.toString(data));

        // Returns null for unknown addresses, in which case only the rebroadcast below can still
        // happen.
        SingleBulb rainBow = BulbDataBase.getBulbSingleItem(context, deviceid);

        if(rainBow!=null){
            rainBow.setConnected(false);

            if(rainBow.getDeviceNameService() == GDAOService.Rainbow7) {
                rainBow.setPairingFlag(false);
                Log.d("Jake", "setPairingFlag(false)");
            }
            BulbDataBase.addBulbItem(context, rainBow);
        }

        if(paramBulbDataString!=null){
            intent.setAction(BluetoothLeService.ACTION_DATA_BULBCHANGE);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Makes every stored Rainbow7 bulb send its pairing code again the next time its write
     * characteristic is discovered.
     */
    public void resetPairingFlagForAllBulbs(){
        List<SingleBulb> bulbDB = BulbDataBase.getAllBulbItems(mActivity);
        for(SingleBulb item:bulbDB){
            if(item.getDeviceNameService() == GDAOService.Rainbow7){
                item.setPairingFlag(false);
                Log.d("Jake", "setPairingFlag(false)");
                BulbDataBase.addBulbItem(mActivity, item);
            }
        }
    }
    /**
     * 발견된 GATT 서비스에서 read/write/notify 특성을 찾아 저장한다...
     *
     * @param newItem
     * @param gattServices
     */
    private void collectReadWriteCharactersitics(SingleBulb newItem, List<BluetoothGattService>	gattServices){
        if(gattServices==null){
            return;
        }

        // Nothing is collected while the service is unbound, so discovery events that arrive then
        // leave the maps empty for that address.
        if(mBluetoothLeService==null || BleGatCharsWrites==null)
            return ;

        String unknownServiceString = mActivity.getResources().getString(R.string.unknown_service);
        String unknownCharaString = mActivity.getResources().getString(R.string.unknown_characteristic);
        //서비스 를 돌리면서  원하는 Service를 찾아 채워 놓는 다..
        for (BluetoothGattService gattService : gattServices) {
            String uuid = gattService.getUuid().toString();
            if(uuid.equalsIgnoreCase(Rainbow7GattAttributes.BULB_READ_SERVICE)){
                List<BluetoothGattCharacteristic> gattCharacteristics =
                        gattService.getCharacteristics();

                // Loops through available Characteristics.
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    String cuuid = gattCharacteristic.getUuid().toString();
                    if(cuuid!=null && cuuid.equalsIgnoreCase(Rainbow7GattAttributes.BULB_READ_PROPERTY)){
                        // The read is started right away; its result arrives as
                        // ACTION_DATA_AVAILABLE and is handled by onReceiveDataFromBulb.
                        BleGatCharsReads.put(newItem.getmDevice(), gattCharacteristic);
                        mBluetoothLeService.readCharacteristic(newItem.getmDevice(), gattCharacteristic);
                    }
                }
            }else if(uuid.equalsIgnoreCase(Rainbow7GattAttributes.BULB_WRITE_SERVICE)){
                List<BluetoothGattCharacteristic> gattCharacteristics =
                        gattService.getCharacteristics();
                // Loops through available Characteristics.
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    String cuuid = gattCharacteristic.getUuid().toString();
                    if(cuuid!=null && cuuid.equalsIgnoreCase(Rainbow7GattAttributes.BULB_WRITE_PROPERTY)){
                        BleGatCharsWrites.put(newItem.getmDevice(), gattCharacteristic);

                        // Pairing is sent once per connection: the flag is set and saved right
                        // after the request, and disconnectedHandler clears it. The request goes
                        // out by broadcast, so the actual write happens after this method has
                        // stored the write characteristic.
                        if(newItem.getDeviceNameService() == GDAOService.Rainbow7 && !newItem.getPairingFlag()){
                            writePairingCode(mActivity, newItem);

                            newItem.setPairingFlag(true);
                            Log.d("Jake", "setPairingFlag(true)");
                            BulbDataBase.updateBulbItem(mActivity, newItem);
                        }
                    }
                }
            }else if(uuid.equalsIgnoreCase(Rainbow7GattAttributes.BULB_NOTIFY_SERVICE)){
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        String cuuid = gattCharacteristic.getUuid().toString();
                        if (cuuid != null && cuuid.equalsIgnoreCase(Rainbow7GattAttributes.BULB_NOTIFY_PROPERTY)) {
                            BleGatCharsNotifications.put(newItem.getmDevice(), gattCharacteristic);

                            // The result only changes which line is logged; the read below runs in
                            // both cases.
                            boolean bSuc = mBluetoothLeService.findGattByAddress(newItem.getmDevice()).setCharacteristicNotification(gattCharacteristic, true);
                            if (!bSuc) {
                                Log.d("Jake", "setCharacteristicNotification Failed!!!");
                            }else{
                                Log.d("Jake", "setCharacteristicNotification succeed");
                            }

                            // This uses the read characteristic stored earlier by the read-service
                            // branch for this address, so it depends on that branch having run for
                            // the address.
                            final BluetoothGattCharacteristic bluetoothGattCharacteristic =
                                    BleGatCharsReads.get(newItem.getmDevice());

                            mBluetoothLeService.readCharacteristic(newItem.getmDevice(), bluetoothGattCharacteristic);
                        }
                }
            }
        }
    }

    /**
     * For each data arrival from a stored bulb, it marks the bulb connected and stores the bytes.
     * It then syncs the time and, for non-Rainbow7 bulbs, re-sends enabled on/off schedules.
     * Finally it saves the bulb and tells listeners.
     */
    private void onReceiveDataFromBulb(Context context, Intent intent){
        String stringData=intent.getStringExtra(BluetoothLeService.EXTRA_DATA);
        byte[]data=intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA_BYARR);
        String deviceid=intent.getStringExtra(BluetoothLeService.EXTRA_GATT_ID);
        //전등으로부터 받은 데이타를 DB에 업데이트 한다..
        SingleBulb rainBow = BulbDataBase.getBulbSingleItem(mActivity, deviceid);
        if(rainBow!=null){
            rainBow.setConnected(true);
            if(data!=null)
                rainBow.setDataFromBulb(data);

            //시간 동기화 전송
            syncTime(context, rainBow);

            // Only non-Rainbow7 bulbs have their enabled single on/off schedules sent again, each
            // through the two-argument updateBulbSchedule, which also saves the item.
            if(rainBow.getDeviceNameService()!=GDAOService.Rainbow7){
                if(rainBow.isSchedulePowerOn()){
                    rainBow.setScheduledOnInfo(true, -1, -1,-1);
                    updateBulbSchedule(rainBow, true);
                }
                if(rainBow.isSchedulePowerOff()){
                    rainBow.setScheduledOffInfo(true, -1, -1,-1);
                    updateBulbSchedule(rainBow, false);
                }
            }

            Log.w("Jake", "BLECentralForBulb.java - onReceiveDataFromBulb(Context context, Intent intent)");
            BulbDataBase.addBulbItem(mActivity, rainBow);

            // The rebroadcast happens only when a string extra was present. The byte extra is
            // cleared and the device id is set again before sending.
            if(stringData!=null){
                intent.setAction(BluetoothLeService.ACTION_DATA_BULBCHANGE);
                intent.putExtra(BluetoothLeService.EXTRA_DATA_BYARR, (byte[])null);
                intent.putExtra(BluetoothLeService.EXTRA_GATT_ID, deviceid);
                context.sendBroadcast(intent);
            }
        }
    }

}
