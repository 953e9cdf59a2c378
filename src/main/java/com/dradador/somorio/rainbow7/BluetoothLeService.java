package com.dradador.somorio.rainbow7;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.dradador.somorio.rainbow7.util.LOG;
import com.dradador.somorio.rainbow7.util.TOT;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Service for managing connection and data communication with a GATT server hosted on a
 * given Bluetooth LE device.
 */
public class BluetoothLeService extends Service {

    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.lanvoto.ble.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_BULBCHANGE = "com.lanvoto.ble.CHANGE_BULB_DATA";
    public final static String ACTION_DATA_WRITE = "com.lanvoto.ble.WRITE_BULB";
    public final static String ACTION_BULB_TAPCHANGED = "com.lanvoto.ble.UITAPCHANGED";
    public final static String ACTION_BULB_DEL_DATABASE = "com.lanvoto.ble.DATABASE_DEL_ITEM";
    public final static String ACTION_BULB_ADDDATABASE = "com.lanvoto.ble.DATABASE_ADD_ITEM";
    public final static String ACTION_BULB_DATABAE_REMOVE = "com.lanvoto.ble.DATABASE_ITEM_DELETE";
    public final static String ACTION_UI_BULBCHANGE = "com.lanvoto.ble.CHANGE_UI_DATA_NOTIFY";
    public final static String ACTION_UI_BULBCHANGE_GROUPONLY = "com.lanvoto.ble.CHANGE_UI_DATA_NOTIFY_GROUPONLY";
    private static final String TAG = BluetoothLeService.class.getSimpleName();
    public final static String ACTION_GATT_CONNECTED = "com.lanvoto.ble.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.lanvoto.ble.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_DATA_AVAILABLE = "com.lanvoto.ble.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.lanvoto.ble.EXTRA_DATA";
    public final static String EXTRA_DATA_BYARR = "com.lanvoto.ble.EXTRA_DATA_BYARR";
    public final static String EXTRA_GATT_ID = "com.lanvoto.ble.EXTRA_GATTID";
    private final static int STATE_DISCONNECTED = 0;
    private final static int STATE_CONNECTING = 1;
    private final static int STATE_CONNECTED = 2;
    /**
     * Keyed by device address, with one BluetoothGatt per device. Entries leave the map through
     * disconnect, close or closeAll.
     */
    private HashMap<String, BluetoothGatt> gattMap = new HashMap<String, BluetoothGatt>();
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private String mBluetoothDeviceAddress;
    /**
     * One value shared by all devices. It reflects the most recent callback from any device, not
     * the state of a given one.
     */
    private int mConnectionState = STATE_DISCONNECTED;
    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String intentAction;
            // Intermediate states such as connecting or disconnecting broadcast nothing.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                intentAction = ACTION_GATT_CONNECTED;
                mConnectionState = STATE_CONNECTED;
                broadcastUpdate(intentAction, gatt);
                Log.i(TAG, "Connected to GATT server.");

                // Discovery starts only after a connection. ACTION_GATT_SERVICES_DISCOVERED
                // follows only when discovery succeeds.
                gatt.discoverServices();


            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                intentAction = ACTION_GATT_DISCONNECTED;
                mConnectionState = STATE_DISCONNECTED;
                Log.i(TAG, "Disconnected from GATT server.");
                broadcastUpdate(intentAction, gatt);


            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LOG.log(getClass(), "..onServicesDiscovered ....status [" + status + "].");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LOG.log(getClass(), "..onServicesDiscovered ...GATT_SUCCESS .status [" + status + "].");
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, gatt);
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            Log.w(TAG, ">>> onCharacteristicRead " + " status: " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, gatt, characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Notifications go out as ACTION_DATA_BULBCHANGE, while reads go out as
            // ACTION_DATA_AVAILABLE. Both carry the same extras.
            broadcastUpdate(ACTION_DATA_BULBCHANGE, gatt, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic,
                                          int status) {
            // The write result is only logged; no broadcast is sent either way.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.w(TAG, "onCharacteristicWrite - Success!");
            } else {
                Log.w(TAG, "onCharacteristicWrite - FAILED!!!");
            }
        }
    };

    private void broadcastUpdate(final String action, BluetoothGatt gatt) {
        final Intent intent = new Intent(action);
        // The device address lets receivers tell which bulb the event came from.
        intent.putExtra(EXTRA_GATT_ID, gatt.getDevice().getAddress());
        sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action,
                                 BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        // Writes the data as text and formatted in HEX.
        final byte[] data = characteristic.getValue();
        // When the value is null or empty, the intent is still sent but carries no address or data
        // extras, so receivers must allow for missing extras.
        if (data != null && data.length > 0) {
            // Each byte adds three characters: bytes 0x0A, 0xFF give "0A FF " with a trailing
            // space. Negative bytes print as their unsigned value.
            final StringBuilder stringBuilder = new StringBuilder(data.length);
            for (final byte byteChar : data)
                stringBuilder.append(String.format("%02X ", byteChar));
            intent.putExtra(EXTRA_GATT_ID, gatt.getDevice().getAddress());
            // new String(data) decodes with the platform default charset.
            intent.putExtra(EXTRA_DATA, new String(data) + "\n" + stringBuilder.toString());
            intent.putExtra(EXTRA_DATA_BYARR, data);
        }

        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Unbinding closes every tracked connection, not just the caller's.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // After using a given device, you should make sure that BluetoothGatt.close() is called
        // such that resources are cleaned up properly.  Here closeAll() is
        // invoked when the UI is disconnected from the Service.
        closeAll();
        return super.onUnbind(intent);
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (null == mBluetoothManager) {
            // The manager is cached across calls, but the adapter is fetched again on every call.
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (null == mBluetoothManager) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (null == mBluetoothAdapter) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The connection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public boolean connect(final String address) {

        // initialize must have succeeded first, or every connect returns false.
        if (null == mBluetoothAdapter || null == address) {

            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Previously connected device.  Try to reconnect.
        if (gattMap.containsKey(address) && null != gattMap.get(address)) {
            BluetoothGatt gatt = gattMap.get(address);
            return gatt.connect();
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (null == device) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // Connect with autoConnect enabled.
        BluetoothGatt gatt = device.connectGatt(this, true, mGattCallback);
        gattMap.put(address, gatt);
        Log.d(TAG, "Trying to create a new connection.");
        mConnectionState = STATE_CONNECTING;
        return true;
    }

    /**
     * True only when the address is tracked here and the system reports a GATT connection. Needs
     * initialize first, since the adapter and manager are used directly.
     */
    public boolean isConnected(String address) {
        boolean isConnected = false;
        if (null == address) {
            return isConnected;
        }
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        BluetoothGatt blegatt = gattMap.get(address);

        if (device != null && blegatt != null && mBluetoothManager.getConnectionState(device, BluetoothProfile.GATT) == BluetoothGatt.STATE_CONNECTED) {
            LOG.log(getClass(), "..ISCONNECTED DEVICED IS CONNECTED ' + device." + device.getAddress());
            isConnected = true;
        } else {
            isConnected = false;
        }
        return isConnected;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect(String address) {
        if (null == mBluetoothAdapter) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        if (address == null) {
            return;
        }
        mBluetoothAdapter.getRemoteDevice(address);
        LOG.log(TOT.TD_20161227_BULB_DEL, getClass(), "address " + address);
        BluetoothGatt blegatt = gattMap.get(address);
        // Removing the entry means a later connect for this address creates a fresh BluetoothGatt.
        if (blegatt != null) {
            gattMap.remove(address);
            blegatt.disconnect();
            blegatt.close();
        }
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are
     * released properly.
     */
    public void close(String deviceId) {
        // Releases the object without calling disconnect first, and drops it from the map.
        BluetoothGatt blegatt = gattMap.get(deviceId);
        if (blegatt != null) {
            gattMap.remove(deviceId);
            blegatt.close();
        }
    }

    public void closeAll() {
        if (null != gattMap && gattMap.size() > 0) {
            // Iterates over a copy, so removing entries from the map does not disturb the loop.
            List<BluetoothGatt> blegatts = Collections.list(Collections.enumeration(gattMap.values()));
            if (null != blegatts || blegatts.size() > 0) {
                for (BluetoothGatt ble : blegatts) {
                    // Each close is wrapped on its own, so one failure does not stop the remaining
                    // devices from closing.
                    try {
                        gattMap.values().remove(ble);
                        ble.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read result is reported
     * asynchronously through the {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic The characteristic to read from.
     */
    public void readCharacteristic(
            String device,
            BluetoothGattCharacteristic characteristic) {
        // device is the address key used in gattMap.
        BluetoothGatt gatt = findGattByAddress(device);
        if (null == mBluetoothAdapter || null == gatt) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        gatt.readCharacteristic(characteristic);
    }

    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param characteristic Characteristic to act on.
     * @param enabled        If true, enable notification.  False otherwise.
     */
    public void setCharacteristicNotification(String device,
                                              BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        BluetoothGatt gatt = findGattByAddress(device);
        if (null == mBluetoothAdapter || null == gatt) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }

        gatt.setCharacteristicNotification(characteristic, enabled);
    }

    /**
     * Write specified byte[] to specified characteristic
     *
     * @param characteristic char to write
     * @param b              byte[] to write
     * @return status if successful or not
     */
    public boolean writeBytes(String device, BluetoothGattCharacteristic characteristic, final byte[] b) {
        BluetoothGatt gatt = findGattByAddress(device);
        if (gatt == null) {
            Log.w(TAG, "BluetoothGatt not initialized");
            return false;
        }
        if (characteristic != null) {
            characteristic.setValue(b);
            // With no-response writes, the device sends no acknowledgement, so success only means
            // the request was queued.
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            int count = 0;
            // Up to three attempts, sleeping 50 ms after each failure. This blocks the calling
            // thread for up to 150 ms. A false result means the request was not queued.
            while (count < 3) {
                Log.w(TAG, "------write---ble device    " + device);
                Boolean result = gatt.writeCharacteristic(characteristic);
                if (result) {
                    return result;
                } else {
                    count++;
                    try {
                        Thread.sleep(50);
                        Log.w(TAG, "Retrying !!!! " + device);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }


            Log.w(TAG, "Failed to write data !!!! " + device);
        } else {
            Log.w(TAG, "Send characteristic not found#####");
        }
        return false;

    }

    /**
     * Retrieves a list of supported GATT services on the connected device. This should be
     * invoked only after {@code BluetoothGatt#discoverServices()} completes successfully.
     *
     * @return A {@code List} of supported services.
     */
    public List<BluetoothGattService> getSupportedGattServices(String device) {
        // Returns null for an unknown address. The list holds nothing useful until service
        // discovery has completed.
        if (!gattMap.containsKey(device)) {
            return null;
        } else {
            BluetoothGatt gatt = gattMap.get(device);
            return gatt.getServices();
        }

    }

    /**
     * Returns null when the address has no tracked connection.
     */
    public BluetoothGatt findGattByAddress(String device) {
        if (!gattMap.containsKey(device)) {
            return null;
        } else {
            return gattMap.get(device);
        }
    }

    /**
     * Hands out the service instance directly, so it works only for clients in the same process.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }
}
