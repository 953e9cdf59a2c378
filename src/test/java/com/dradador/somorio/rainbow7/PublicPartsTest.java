/*
 * Robolectric tests of smaller public pieces. They cover a BLECommand writing a frame to a
 * simulated bulb's GATT characteristic, the GATT attribute name lookup, the service refusing to
 * bind, the log file asking for storage permission, and the oval bulb drawable painting its
 * pixels. The GATT test connects to a BulbStandIn and discovers its services before it looks up
 * the write characteristic. It calls AppHost.runFor(0) after each of these steps, so the posted
 * work completes.
 */
package com.dradador.somorio.rainbow7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.dradador.somorio.rainbow7.Executor.BLECommand;
import com.dradador.somorio.rainbow7.ble.MyService;
import com.dradador.somorio.rainbow7.ble.Rainbow7GattAttributes;
import com.dradador.somorio.rainbow7.util.LOG;
import com.rey.material.drawable.OvalBulbDrawable;

import host.AppHost;
import host.BulbStandIn;

import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class PublicPartsTest {

    @Test
    public void commandWritesItsFrameToTheBulbAndGattNamesAreLookedUp() {
        AppHost.prepare();
        BulbStandIn bulb = BulbStandIn.inRange("Rainbow7", "C0:FF:EE:00:00:01");
        BluetoothGatt gatt = bulb.device.connectGatt(RuntimeEnvironment.getApplication(), false,
                new BluetoothGattCallback() {
                });
        AppHost.runFor(0);
        gatt.discoverServices();
        AppHost.runFor(0);
        BluetoothGattCharacteristic write = gatt.getService(UUID.fromString(Rainbow7GattAttributes.BULB_WRITE_SERVICE))
                .getCharacteristic(UUID.fromString(Rainbow7GattAttributes.BULB_WRITE_PROPERTY));
        // These 18 bytes are only compared, one for one, with what the bulb receives.
        byte[] frame = {0x58, 0x01, 0x03, 0x01, (byte) 200, 0, 0x11, 0x22, 0x33, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        write.setValue(frame);
        // run() is called directly on the test thread, so the write is issued without any queue in
        // between.
        new BLECommand(gatt, write).run();
        AppHost.runFor(0);
        // Exactly one write reaches the bulb, and it must equal, byte for byte, the value set on
        // the characteristic.
        assertEquals(1, bulb.frames().size());
        assertArrayEquals(frame, bulb.frames().get(0));

        assertEquals("Bulb Write Service", Rainbow7GattAttributes.lookup(Rainbow7GattAttributes.BULB_WRITE_SERVICE, "?"));
        assertEquals("Bulb Read Service", Rainbow7GattAttributes.lookup(Rainbow7GattAttributes.BULB_READ_SERVICE, "?"));
        assertEquals("Bulb Notify Service", Rainbow7GattAttributes.lookup(Rainbow7GattAttributes.BULB_NOTIFY_SERVICE, "?"));
        // A UUID that is missing from the table gives back the default that was passed in.
        assertEquals("Unknown", Rainbow7GattAttributes.lookup("0000180f-0000-1000-8000-00805f9b34fb", "Unknown"));
    }

    @Test
    public void serviceRefusesToBindAndLogFileAsksForStorageFirst() {
        try {
            // fail is reached only if onBind returns instead of throwing.
            Robolectric.setupService(MyService.class).onBind(new Intent());
            fail("bound");
        } catch (UnsupportedOperationException expected) {
        }

        Activity activity = Robolectric.buildActivity(MainActivityScan.class).setup().get();
        // The log file must request write storage permission through the given activity.
        LOG.logFileStart(activity);
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    /**
     * Native graphics mode makes draw paint real pixels into the bitmap, so they can be read back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bulbDrawableDrawsItsOvalInItsColour() {
        OvalBulbDrawable drawable = new OvalBulbDrawable(40, ColorStateList.valueOf(Color.RED), 4, 0, 0);
        // An 88 × 88 bitmap puts the centre at (44, 44).
        Bitmap bitmap = Bitmap.createBitmap(88, 88, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        // The oval is centred 18 px above the circle's centre (44, 44) and reaches 10 px below it.
        assertEquals(Color.RED, bitmap.getPixel(44, 26));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(44, 64));
    }
}
