/*
 * Tests of SingleBulb's frame builders, its parsing of state read from a bulb, and the group
 * handling of BulbDataBase together with UtilBulb.FindBulbsInGroup. Frames are compared byte for
 * byte, with the values that were set traced to fixed offsets. The group test saves a group, a
 * member and an ungrouped bulb, pushes the group's state down to its members, and then removes the
 * group. Saving a member of a group that no longer exists still works but reports false.
 */
package com.dradador.somorio.rainbow7.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.dradador.service.data.GDAOService;
import com.dradador.somorio.rainbow7.util.UtilBulb;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BulbRulesTest {

    /**
     * Builds an unsaved bulb from only an address and a service kind; the rest stays at
     * SingleBulb's defaults.
     */
    static SingleBulb bulb(String address, GDAOService kind) {
        SingleBulb bulb = new SingleBulb();
        bulb.setmDevice(address);
        bulb.setDeviceNameService(kind);
        return bulb;
    }

    @Test
    public void blinkAndTimeFrames() {
        SingleBulb bulb = bulb("AA:BB:CC:DD:EE:01", GDAOService.Rainbow7);
        bulb.setBright(0x80);
        bulb.setRGB(0xFF102030);
        bulb.setBlink(true);
        // Brightness 0x80 goes to byte 4 and the colour 0xFF102030 to bytes 6 to 8 with its alpha
        // dropped; byte 5 is 1 because blink is set.
        assertArrayEquals(new byte[]{0x58, 0x01, 0x78, 0x01, (byte) 0x80, 0x01, 0x10, 0x20, 0x30,
                0, 0, 0, 0, 0, 0, 0, 0, 0}, bulb.composeFlach5Write());

        Calendar now = Calendar.getInstance();
        byte[] time = bulb.composeTimeCurrent();
        // Monday is 0, Sunday 6; the frame carries the blink flag too.
        assertArrayEquals(new byte[]{0x58, 0x05, (byte) ((now.get(Calendar.DAY_OF_WEEK) + 5) % 7), 0, 0, 1,
                (byte) now.get(Calendar.HOUR_OF_DAY)}, new byte[]{time[0], time[1], time[2], time[3], time[4], time[5], time[12]});
    }

    @Test
    public void scheduleFramesFollowSlotAndKind() {
        SingleBulb rainbow = bulb("AA:BB:CC:DD:EE:01", GDAOService.Rainbow7);
        // The weekday from getWeekDay appears at byte 2 of every schedule frame below.
        int day = rainbow.getWeekDay();
        rainbow.setScheduleOnInfoForIndex(1, true, 3, 6, 45);
        rainbow.enableScheduleOn(1, true);
        rainbow.setScheduledOnBrightness(1, 200);
        rainbow.setScheduledOnColor(1, 0xFF112233);
        rainbow.setScheduledOnEffect(1, 2, 0);
        // Slot 1 turned on gives power 1 at byte 3, brightness 200 at byte 4, colour 0x11, 0x22,
        // 0x33 at bytes 6 to 8, and 6:45 at bytes 12 and 13.
        assertArrayEquals(new byte[]{0x58, 0x07, (byte) day, 1, (byte) 200, 1, 0x11, 0x22, 0x33,
                0, 0, 0, 6, 45, 0, 1, 100, 0}, rainbow.composeScheduleOnRawData(1));
        rainbow.setScheduleOffInfoForIndex(3, true, 0, 22, 10);
        // The off schedule for slot 3 at 22:10 uses kind 0x09 and carries no power, brightness or
        // colour.
        assertArrayEquals(new byte[]{0x58, 0x09, (byte) day, 0, 0, 0, 0, 0, 0, 0, 0, 0, 22, 10, 0, 7, 7, 7},
                rainbow.composeScheduleOffRawData(3));
        assertArrayEquals(new byte[]{0x58, 0x08, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                rainbow.getResetScheduleCommand(true, 2));

        // A first-generation bulb gets the plain 0x04 frame for every slot, and 0x06 to clear.
        SingleBulb lightOne = bulb("AA:BB:CC:DD:EE:02", GDAOService.RGBLightOne);
        lightOne.setScheduleOnInfoForIndex(2, true, 0, 5, 30);
        // An RGBLightOne bulb gets kind 0x04 for slot 2, with white colour bytes (-1) and the time
        // at bytes 12 and 13.
        assertArrayEquals(new byte[]{0x58, 0x04, (byte) day, 1, 0, 0, -1, -1, -1, 0, 0, 0, 5, 30, 0, 7, 7, 7},
                lightOne.composeScheduleOnRawData(2));
        assertArrayEquals(new byte[]{0x58, 0x06, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                lightOne.getResetScheduleCommand(false, 2));
    }

    @Test
    public void stateReadFromTheBulbKeepsAStoredColourOverWhiteAndTurnsBlackWhite() {
        SingleBulb bulb = new SingleBulb();
        bulb.setRGB(Color.RED);
        // The read frame has power 1 at byte 3, brightness 0xC8 (200) at byte 4 and white colour
        // bytes. The stored red is kept, so data bytes 6 to 8 become FF 00 00, which sum to -1 as
        // Java bytes.
        bulb.setDataFromBulb(new byte[]{0x58, 0x01, 0, 0x01, (byte) 0xC8, 0, -1, -1, -1});
        assertTrue(bulb.getPower());
        assertEquals(200, bulb.getBright());
        assertEquals(Color.RED, bulb.getRGB());
        assertEquals(-1, bulb.getData()[6] + bulb.getData()[7] + bulb.getData()[8]);   // FF 00 00
        // An all-zero colour read from the bulb is stored as white, and power 0 turns the bulb
        // off.
        bulb.setDataFromBulb(new byte[]{0x58, 0x01, 0, 0x00, 0x10, 0, 0, 0, 0});
        assertFalse(bulb.getPower());
        assertEquals(Color.WHITE, bulb.getRGB());
    }

    @Test
    public void groupsRoundTripFindTheirBulbsAndHandThemTheirState() {
        Context context = RuntimeEnvironment.getApplication();
        SingleBulb group = new SingleBulb();
        group.setPower(false);
        group.setBright(40);
        group.setSchedulePowerOn(true);
        assertTrue(BulbDataBase.addBulbItemGroup(context, group));
        SingleBulb member = bulb("AA:BB:CC:DD:EE:01", GDAOService.RGBLightOne);
        member.setName("Desk");
        member.setGroupUUID(group.getUuid().toUpperCase());
        BulbDataBase.addBulbItem(context, member);
        SingleBulb loose = bulb("AA:BB:CC:DD:EE:02", GDAOService.Rainbow7);
        // An empty group uuid keeps this bulb out of every group.
        loose.setGroupUUID("");
        BulbDataBase.addBulbItem(context, loose);

        SingleBulb readGroup = BulbDataBase.findBulbItemByUUID(context, group.getUuid());
        assertTrue(readGroup.isGroup());
        List<SingleBulb> members = UtilBulb.FindBulbsInGroup(context, readGroup);
        assertEquals(1, members.size());
        assertEquals(member.getUuid(), members.get(0).getUuid());

        BulbDataBase.updateBulbGroupWithChild(context, readGroup);
        SingleBulb desk = BulbDataBase.getBulbSingleItem(context, "AA:BB:CC:DD:EE:01");
        // updateBulbGroupWithChild copies the group's power, brightness and on-schedule flag into
        // each member, but keeps the member's name and service kind.
        assertTrue(!desk.getPower() && desk.getBright() == 40 && desk.isSchedulePowerOn());
        assertEquals("Desk", desk.getName());
        assertEquals(GDAOService.RGBLightOne, desk.getDeviceNameService());
        // The bulb outside the group keeps its default power, which is on.
        assertTrue(BulbDataBase.getBulbSingleItem(context, "AA:BB:CC:DD:EE:02").getPower());

        // A bulb pointing at a group that is gone is still saved, but reported.
        assertTrue(BulbDataBase.removeBulbGroup(context, BulbDataBase.TABLE.GROUP, readGroup));
        assertTrue(BulbDataBase.getAllGroups(context).isEmpty());
        desk.setBright(90);
        assertFalse(BulbDataBase.addBulbSingleWithGroups(context, desk, false));
        assertEquals(90, BulbDataBase.getBulbSingleItem(context, desk.getmDevice()).getBright());
    }
}
