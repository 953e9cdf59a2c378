/*
 * Robolectric tests for the Groups tab. They cover making groups with the + button, editing
 * members, and sending power, brightness, colour, blink and schedule settings to every member. The
 * last test covers the rule that only the first member saved as new updates the group record. Each
 * test stores bulbs and groups through BulbDataBase, starts the app with BulbStandIn bulbs in
 * range, and drives the real views with taps, touches and key events. Results are checked both in
 * the byte frames each BulbStandIn received and in the records read back from BulbDataBase.
 */
package com.dradador.somorio.rainbow7;

import static com.dradador.somorio.rainbow7.SingleBulbJobsTest.tap;
import static com.dradador.somorio.rainbow7.SingleBulbJobsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradador.somorio.colorpicker.ColorPicker;
import com.dradador.somorio.rainbow7.data.BulbDataBase;
import com.dradador.somorio.rainbow7.data.SingleBulb;
import com.dradador.somorio.rainbow7.util.UtilBulb;
import com.rey.material.app.Dialog;
import com.rey.material.widget.Slider;
import com.rey.material.widget.Switch;

import host.AppHost;
import host.BulbStandIn;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Stores a bulb record keyed by its address and named after the address's last two characters,
     * so an address ending in 01 gives Lamp 01; a null groupUuid leaves it in no group.
     */
    private static SingleBulb saveBulb(String address, String groupUuid) {
        SingleBulb bulb = new SingleBulb();
        bulb.setmDevice(address);
        bulb.setmDeviceName("Rainbow7");
        bulb.setName("Lamp " + address.substring(address.length() - 2));
        bulb.setGroupUUID(groupUuid);
        BulbDataBase.addBulbItem(app(), bulb);
        return bulb;
    }

    /**
     * Stores a group record with only a name; tests then attach bulbs through the returned
     * object's getUuid().
     */
    private static SingleBulb saveGroup(String name) {
        SingleBulb group = new SingleBulb();
        group.setName(name);
        BulbDataBase.addBulbItemGroup(app(), group);
        return group;
    }

    /**
     * Looks up the persisted record by the bulb's address, so assertions check what was stored
     * rather than the test's own objects.
     */
    private static SingleBulb stored(BulbStandIn bulb) {
        return BulbDataBase.getBulbSingleItem(app(), bulb.address);
    }

    /** Starts the app with the bulbs in range and shows the Groups tab; returns that tab. */
    private static View startOnGroupsTab() {
        View activity = AppHost.startApp().get().getWindow().getDecorView();
        ((ViewGroup) activity.findViewById(R.id.tabHost)).getChildAt(1).performClick();
        AppHost.runFor(100);
        return activity.findViewById(R.id.fragment_tab_group);
    }

    /** A finger tap in the middle of the view (rey switches toggle on touch, not performClick). */

    private static View card(View tab, String name) {
        // Finds a card by the text in its textViewInfo; if none matches it fails with the whole
        // tab's text, which shows what was on screen.
        ViewGroup list = (ViewGroup) tab.findViewById(R.id.material_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (name.equals(((TextView) card.findViewById(R.id.textViewInfo)).getText().toString())) {
                return card;
            }
        }
        throw new AssertionError("no card " + name + " in\n" + AppHost.screenTexts(tab));
    }

    private static Dialog latestDialog() {
        return (Dialog) ShadowDialog.getLatestDialog();
    }

    /** The last frame of that kind each bulb received since its frames were cleared; then clears them. */
    private static byte[][] lastFrames(int kind, BulbStandIn... bulbs) {
        // Taking only the last frame checks the final state sent, however many frames a drag or
        // tap produced; clearing afterwards means the next call sees only newer frames.
        byte[][] last = new byte[bulbs.length][];
        for (int i = 0; i < bulbs.length; i++) {
            List<byte[]> frames = bulbs[i].frames(kind);
            // An empty list fails here with the bulb's address and the frame kind instead of with
            // an index error below.
            assertFalse(bulbs[i].address + " got no frame " + kind, frames.isEmpty());
            last[i] = frames.get(frames.size() - 1);
            bulbs[i].clearFrames();
        }
        return last;
    }

    @Test
    public void plusMakesNamedGroupsWhoseCardsFollowTheirBulbs() {
        AppHost.prepare();
        BulbStandIn a = BulbStandIn.inRange("Rainbow7", "C0:FF:EE:00:00:01");
        saveBulb(a.address, null);
        View tab = startOnGroupsTab();

        // One group gets a name and one is left blank; the blank one is expected to be stored and
        // shown as No Name.
        for (String name : new String[]{"Kitchen", ""}) {
            tab.findViewById(R.id.buttonTitleAddSearch).performClick();
            AppHost.runFor(100);
            ((com.rey.material.widget.EditText) latestDialog().findViewById(R.id.text_view_editText)).setText(name);
            latestDialog().findViewById(Dialog.ACTION_POSITIVE).performClick();
            AppHost.runFor(500);
        }
        // New groups appear at the end of the list, in the order they were made, each with no
        // bulbs.
        assertTrue(AppHost.screenTexts(tab).endsWith("Kitchen\nNo bulbs\nNo Name\nNo bulbs\n"));
        List<SingleBulb> groups = BulbDataBase.getAllGroups(app());
        assertEquals(2, groups.size());
        assertEquals("No Name", groups.get(1).getName());

        // The bulb joins Kitchen; tapping the tab again refreshes the cards.
        SingleBulb bulb = stored(a);
        // The bulb joins the group by saving its record directly, and tapping the Groups tab again
        // makes the cards pick up the change.
        bulb.setGroupUUID(groups.get(0).getUuid());
        BulbDataBase.addBulbItem(app(), bulb);
        ((ViewGroup) tab.getRootView().findViewById(R.id.tabHost)).getChildAt(1).performClick();
        AppHost.runFor(500);
        View kitchen = card(tab, "Kitchen");
        assertEquals("1 bulbs", ((TextView) kitchen.findViewById(R.id.textViewInfoBulbCount)).getText().toString());
        // A group with a connected member that is switched on shows its switch checked and its arc
        // enabled; the empty group's arc is disabled.
        assertTrue(((Switch) kitchen.findViewById(R.id.switchecPower)).isChecked());
        assertTrue(kitchen.findViewById(R.id.seekArc).isEnabled());
        assertFalse(card(tab, "No Name").findViewById(R.id.seekArc).isEnabled());

        // The card's switch goes to the member; the card is off then.
        a.clearFrames();
        // tap() comes from SingleBulbJobsTest. The card switch sends a 0x01 frame, and its byte 3
        // is asserted 0 here and 1 after switching back on.
        tap(kitchen.findViewById(R.id.switchecPower));
        assertEquals(0, lastFrames(0x01, a)[0][3]);
        assertFalse(stored(a).getPower());
        assertFalse(((Switch) card(tab, "Kitchen").findViewById(R.id.switchecPower)).isChecked());

        // On again, then the bulb drops: the group is no longer connected.
        tap(card(tab, "Kitchen").findViewById(R.id.switchecPower));
        assertEquals(1, lastFrames(0x01, a)[0][3]);
        assertTrue(card(tab, "Kitchen").findViewById(R.id.seekArc).isEnabled());
        // Once the only member loses its connection the card's arc is disabled again.
        a.dropConnection();
        AppHost.runFor(500);
        assertFalse(card(tab, "Kitchen").findViewById(R.id.seekArc).isEnabled());
    }

    @Test
    public void membersAreTappedInAndOutAndDeletingTheGroupFreesThem() {
        AppHost.prepare();
        SingleBulb kitchen = saveGroup("Kitchen");
        // saveGroup has already stored the group, so the power change needs a second
        // addBulbItemGroup to persist.
        kitchen.setPower(false); // as "+" makes it; the bulbs below are on and dimmed
        BulbDataBase.addBulbItemGroup(app(), kitchen);
        SingleBulb hall = saveGroup("Hall");
        BulbStandIn a = BulbStandIn.inRange("Rainbow7", "C0:FF:EE:00:00:01");
        BulbStandIn b = BulbStandIn.inRange("Rainbow7", "C0:FF:EE:00:00:02");
        saveBulb(a.address, null);
        saveBulb(b.address, null);
        a.setState(true, 100, 0xFF0000);
        b.setState(true, 100, 0xFF0000);
        // A bulb stored directly in Hall, with no BulbStandIn; it keeps Hall's count at one.
        saveBulb("C0:FF:EE:00:00:03", hall.getUuid());
        View tab = startOnGroupsTab();

        // Tapping the card's action area opens the group's settings, showing its label and member
        // count.
        card(tab, "Kitchen").findViewById(R.id.bulbActionLayout).performClick();
        AppHost.runFor(500);
        assertEquals("Kitchen", ((com.rey.material.widget.EditText) tab.findViewById(R.id.textfield_et_label)).getText().toString());
        assertEquals("0", ((TextView) tab.findViewById(R.id.bulbGroupChildCount)).getText().toString().trim());

        // The member editor lists members first and bulbs in no group below; Hall's bulb is not
        // offered.
        tab.findViewById(R.id.bulbGroupChildCountLayout).performClick();
        AppHost.runFor(500);
        assertEquals("Kitchen\nNo bulbs in this group yet\nOther bulbs (tap to add)\n"
                + "Lamp 01\nC0:FF:EE:00:00:01\nLamp 02\nC0:FF:EE:00:00:02\n", AppHost.screenTexts(tab));
        ViewGroup others = (ViewGroup) tab.findViewById(R.id.layoutBulbManagerOlphanGroup);
        // Tapping the first other bulb twice adds both bulbs, since each tap moves the entry at
        // the top into the group.
        others.getChildAt(0).performClick();
        others.getChildAt(0).performClick();
        assertEquals("Kitchen\nBulbs in this group (tap to remove)\nLamp 01\nC0:FF:EE:00:00:01\n"
                + "Lamp 02\nC0:FF:EE:00:00:02\nNo other bulbs to add\n", AppHost.screenTexts(tab));
        ((ViewGroup) tab.findViewById(R.id.layoutBulbManagerMyGroup)).getChildAt(0).performClick();
        assertEquals("Kitchen\nBulbs in this group (tap to remove)\nLamp 02\nC0:FF:EE:00:00:02\n"
                + "Other bulbs (tap to add)\nLamp 01\nC0:FF:EE:00:00:01\n", AppHost.screenTexts(tab));
        assertNull(stored(a).getGroupUUID());
        assertEquals(kitchen.getUuid(), stored(b).getGroupUUID());

        // Back to the settings: one member, connected, so the controls show the group (now on, at
        // 100); the views' saved states (from before) reach no listener, so nothing is sent.
        b.clearFrames();
        tab.findViewById(R.id.buttonBackSingleListsBtn).performClick();
        AppHost.runFor(500);
        assertEquals(0, b.frames().size());
        assertTrue(stored(b).getPower());
        assertEquals(100, ((Slider) tab.findViewById(R.id.brightNess)).getValue());
        assertEquals("1", ((TextView) tab.findViewById(R.id.bulbGroupChildCount)).getText().toString().trim());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.bulbSettingDetailLayout).getVisibility());

        // Deleting asks for confirmation; afterwards only Hall is left and the remaining member's
        // group UUID is cleared.
        tab.findViewById(R.id.button_bt_raise_wave_remove).performClick();
        AppHost.runFor(100);
        assertTrue(AppHost.screenTexts(latestDialog().getWindow().getDecorView()).contains("Delete this group?"));
        latestDialog().findViewById(Dialog.ACTION_POSITIVE).performClick();
        AppHost.runFor(500);
        assertEquals("Groups\n+\nHall\n1 bulbs\n", AppHost.screenTexts(tab));
        assertNull(stored(b).getGroupUUID());
        assertEquals(1, BulbDataBase.getAllGroups(app()).size());

        // Settings of Hall and back to the list.
        card(tab, "Hall").findViewById(R.id.bulbActionLayout).performClick();
        AppHost.runFor(500);
        tab.findViewById(R.id.buttonBackSingleListsBtn).performClick();
        AppHost.runFor(500);
        // Leaving Hall's settings without changes leaves the list text as it was.
        assertEquals("Groups\n+\nHall\n1 bulbs\n", AppHost.screenTexts(tab));
    }

    @Test
    public void groupSettingsGoToEachMemberAndAreStoredForEach() {
        AppHost.prepare();
        SingleBulb group = saveGroup("Kitchen");
        BulbStandIn a = BulbStandIn.inRange("Rainbow7", "C0:FF:EE:00:00:01");
        BulbStandIn b = BulbStandIn.inRange("Rainbow7", "C0:FF:EE:00:00:02");
        saveBulb(a.address, group.getUuid());
        saveBulb(b.address, group.getUuid());
        View tab = startOnGroupsTab();
        card(tab, "Kitchen").findViewById(R.id.bulbActionLayout).performClick();
        AppHost.runFor(500);
        // Frames from connecting and opening the settings are cleared so that lastFrames sees only
        // what the controls send.
        a.clearFrames();
        b.clearFrames();

        // The power switch reaches every member: byte 3 of each bulb's last 0x01 frame is 0 and
        // both records are off; the second tap turns them back on.
        tap(tab.findViewById(R.id.switches_power));
        for (byte[] frame : lastFrames(0x01, a, b)) {
            assertEquals(0, frame[3]);
        }
        assertFalse(stored(a).getPower() || stored(b).getPower());
        tap(tab.findViewById(R.id.switches_power));
        a.clearFrames();
        b.clearFrames();

        // Brightness: drag the thumb from the right end to the middle.
        Slider slider = (Slider) tab.findViewById(R.id.brightNess);
        // Touch coordinates are in the slider's own space; y at half height keeps the drag on the
        // track.
        float y = slider.getHeight() / 2f;
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() - 5, y);
        touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() * 0.75f, y);
        touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f, y);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() / 2f, y);
        AppHost.runFor(500);
        int bright = slider.getValue();
        // Only a middle range is checked, since the value comes from where the thumb ends up; the
        // frames and both records must then match that value exactly.
        assertTrue(bright > 80 && bright < 180);
        for (byte[] frame : lastFrames(0x01, a, b)) {
            assertEquals(1, frame[3]);
            // The byte cast matches how a value over 127 comes out as a signed byte; 128 becomes
            // -128.
            assertEquals((byte) bright, frame[4]);
        }
        assertEquals(bright, stored(a).getBright());
        assertEquals(bright, stored(b).getBright());

        // Colour: touch the wheel near its rim at 3 o'clock (red).
        ColorPicker wheel = (ColorPicker) tab.findViewById(R.id.colorPicker);
        float cx = wheel.getWidth() / 2f;
        // cx * 1.8 is 90% of the width on the centre line, at angle 0 where the wheel shows red;
        // on a 200 px wide wheel the touch lands at x 180, 80 px right of the centre. Red must
        // therefore be full and green low.
        touch(wheel, MotionEvent.ACTION_DOWN, cx * 1.8f, wheel.getHeight() / 2f);
        touch(wheel, MotionEvent.ACTION_UP, cx * 1.8f, wheel.getHeight() / 2f);
        AppHost.runFor(500);
        int red = wheel.getColor();
        assertEquals(0xFF, Color.red(red));
        assertTrue(Color.green(red) < 0x80);
        for (byte[] frame : lastFrames(0x01, a, b)) {
            // Bytes 6 to 8 of the frame are compared with the red, green and blue of the picked
            // colour, after the same byte cast.
            assertEquals((byte) Color.red(red), frame[6]);
            assertEquals((byte) Color.green(red), frame[7]);
            assertEquals((byte) Color.blue(red), frame[8]);
        }
        assertEquals(red, stored(a).getRGB());
        assertEquals(red, stored(b).getRGB());

        tab.findViewById(R.id.dialog_bt_color_white).performClick();
        AppHost.runFor(500);
        for (byte[] frame : lastFrames(0x01, a, b)) {
            // ANDing the three bytes gives -1 only when each of them is 0xFF, which is white.
            assertEquals(-1, frame[6] & frame[7] & frame[8]);
        }
        assertEquals(Color.WHITE, stored(b).getRGB());

        // favoriteColor2 is expected to set cyan on both members: red byte 0, green and blue both
        // 0xFF.
        tab.findViewById(R.id.favoriteColor2).performClick();
        AppHost.runFor(500);
        for (byte[] frame : lastFrames(0x01, a, b)) {
            assertEquals(0, frame[6]);
            assertEquals(-1, frame[7] & frame[8]);
        }
        assertEquals(Color.CYAN, stored(a).getRGB());
        assertEquals(Color.CYAN, stored(b).getRGB());

        tap(tab.findViewById(R.id.switches_blink));
        // Called for its check that each bulb got a 0x01 frame, and to clear the frames before the
        // schedules.
        lastFrames(0x01, a, b);
        assertTrue(stored(a).isBlink() && stored(b).isBlink());

        // On and off schedules: a time frame, then one 0x04 frame a repeat day (all seven), to each.
        tap(tab.findViewById(R.id.switches_time_on));
        for (BulbStandIn bulb : new BulbStandIn[]{a, b}) {
            // The first 0x05 frame must carry 1 in byte 5, and the seventh 0x04 frame must carry 6
            // in byte 2 and 1 in byte 3; the off switch's 0x04 frames carry 0 in byte 3.
            assertEquals(1, bulb.frames(0x05).get(0)[5]);
            assertEquals(7, bulb.frames(0x04).size());
            assertEquals(1, bulb.frames(0x04).get(6)[3]);
            assertEquals(6, bulb.frames(0x04).get(6)[2]);
            bulb.clearFrames();
        }
        tap(tab.findViewById(R.id.switches_time_off));
        for (BulbStandIn bulb : new BulbStandIn[]{a, b}) {
            assertEquals(7, bulb.frames(0x04).size());
            assertEquals(0, bulb.frames(0x04).get(0)[3]);
        }
        assertTrue(stored(a).isSchedulePowerOn() && stored(b).isSchedulePowerOn());
        assertTrue(stored(a).isSchedulePowerOff() && stored(b).isSchedulePowerOff());

        // Rename: type and press Enter.
        com.rey.material.widget.EditText label = (com.rey.material.widget.EditText) tab.findViewById(R.id.textfield_et_label);
        label.setText("Living");
        View input = label;
        // The label widget wraps an inner EditText, and the key events go to that child; if none
        // is found they go to the wrapper.
        for (int i = 0; i < label.getChildCount(); i++) {
            if (label.getChildAt(i) instanceof android.widget.EditText) {
                input = label.getChildAt(i);
            }
        }
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Pressing Enter alone saves the new name to the group record.
        assertEquals("Living", BulbDataBase.findBulbItemByUUID(app(), group.getUuid()).getName());
    }

    @Test
    public void onlyTheFirstMemberSavedAsNewSetsTheGroupState() {
        // Runs without starting the app; only BulbDataBase and UtilBulb are exercised.
        SingleBulb group = saveGroup("Kitchen");
        // The earliest stored bulb is the group's first member.
        SingleBulb first = BulbDataBase.createInstanceGson().fromJson("{\"timeStamp\":1}", SingleBulb.class);
        first.setmDevice("C0:FF:EE:00:00:01");
        first.setGroupUUID(group.getUuid());
        BulbDataBase.addBulbItem(app(), first);
        SingleBulb second = saveBulb("C0:FF:EE:00:00:02", group.getUuid());
        assertEquals(first.getmDevice(), UtilBulb.FindBulbsInGroup(app(), group).get(0).getmDevice());
        // A null group matches no bulbs.
        assertTrue(UtilBulb.FindBulbsInGroup(app(), null).isEmpty());

        second.setBright(40);
        // The second member saved as new is stored and reported true, and so is the first member
        // saved with false; the group still keeps brightness 255, as asserted below.
        assertTrue(BulbDataBase.addBulbSingleWithGroups(app(), second, true));
        first.setBright(50);
        assertTrue(BulbDataBase.addBulbSingleWithGroups(app(), first, false));
        assertEquals(255, BulbDataBase.findBulbItemByUUID(app(), group.getUuid()).getBright());
        assertEquals(40, BulbDataBase.getBulbSingleItem(app(), second.getmDevice()).getBright());
        // Only the first member saved as new copies its brightness to the group record, and the
        // group's name is kept.
        assertTrue(BulbDataBase.addBulbSingleWithGroups(app(), first, true));
        SingleBulb stored = BulbDataBase.findBulbItemByUUID(app(), group.getUuid());
        assertEquals(50, stored.getBright());
        assertEquals("Kitchen", stored.getName());

        // A bulb in no group is saved and reported true; none at all is false.
        assertTrue(BulbDataBase.addBulbSingleWithGroups(app(), saveBulb("C0:FF:EE:00:00:03", null), true));
        assertFalse(BulbDataBase.addBulbSingleWithGroups(app(), null, true));
    }
}
