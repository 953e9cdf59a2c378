/*
 * Saving a SingleBulb with BulbDataBase.addBulbItem and reading it back by address returns the
 * same uuid and state. composeWrite on the read copy then builds the state frame from those
 * values: power 0 at byte 3, brightness 200 (as byte -56) at byte 4, and 0x33, 0x66, 0xCC at bytes
 * 6 to 8.
 */
package com.dradador.somorio.rainbow7.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BulbDataBaseTest {

    @Test
    public void savedBulbIsReadBackWithItsStateAndFrame() {
        Context context = RuntimeEnvironment.getApplication();
        SingleBulb bulb = new SingleBulb();
        bulb.setmDevice("AA:BB:CC:DD:EE:01");
        bulb.setmDeviceName("Rainbow7");
        bulb.setPower(false);
        bulb.setBright(200);
        bulb.setRGB(Color.rgb(0x33, 0x66, 0xCC));
        assertTrue(BulbDataBase.addBulbItem(context, bulb));

        SingleBulb read = BulbDataBase.getBulbSingleItem(context, "AA:BB:CC:DD:EE:01");
        assertEquals(bulb.getUuid(), read.getUuid());
        assertFalse(read.getPower());
        assertEquals(200, read.getBright());
        assertArrayEquals(new byte[]{0x58, 0x01, 0x03, 0x00, (byte) 200, 0x00, 0x33, 0x66, (byte) 0xCC,
                0, 0, 0, 0, 0, 0, 0, 0, 0}, read.composeWrite());
        // Exactly one item must be stored after the single save, so the test expects to start with
        // an empty database.
        assertEquals(1, BulbDataBase.getAllBulbItems(context).size());
    }
}
