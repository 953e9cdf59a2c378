/*
 * Wraps a GATT connection and one characteristic so that a later run() call writes that
 * characteristic to the device, and logs a warning when the write cannot be started.
 */
package com.dradador.somorio.rainbow7.Executor;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.dradador.somorio.rainbow7.BluetoothLeService;

public class BLECommand {

    private final static String TAG = BluetoothLeService.class.getSimpleName();
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic characteristic;

    public BLECommand(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
        this.bluetoothGatt = bluetoothGatt;
        this.characteristic = characteristic;
    }


    public void run() {
        Log.w(TAG, "------write---ble device    ");
        // writeCharacteristic sends whatever value is already set on the characteristic, so
        // callers set that value before calling run().
        Boolean status = bluetoothGatt.writeCharacteristic(characteristic);

        if (!status)
            Log.w(TAG, "Failed to write data !!!! ");
    }

}
