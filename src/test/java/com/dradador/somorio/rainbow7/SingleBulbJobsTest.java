/*
 * End-to-end Robolectric tests of the single-bulb tab: scanning for and adding bulbs, connecting
 * saved bulbs, following state notifications and dropped links, the list cards, and the per-bulb
 * settings page with its schedules. Each test calls AppHost.prepare, registers BulbStandIn devices
 * by name and address, can pre-save bulbs in BulbDataBase with save, then starts ActivityRainbow
 * and drives it with clicks and synthetic touch events while AppHost.runFor moves time forward.
 * Assertions read back three things: the 18-byte frames the app wrote to each BulbStandIn, the
 * record stored in BulbDataBase, and the texts shown in the list. A test sets the shared activity
 * field before it uses any helper that reads it (card, settings, dialog, stored, scanDialog).
 */
package com.dradador.somorio.rainbow7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradador.service.data.GDAOService;
import com.dradador.somorio.colorpicker.ColorPicker;
import com.dradador.somorio.rainbow7.data.BulbDataBase;
import com.dradador.somorio.rainbow7.data.SingleBulb;
import com.lanvoto.ActivityRainbow;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.TimePickerDialog;
import com.rey.material.widget.Switch;
import com.triggertrap.seekarc.SeekArc;

import host.AppHost;
import host.BulbStandIn;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class SingleBulbJobsTest {
    /**
     * The first frame expected on a freshly connected Rainbow7 bulb. Its second byte, 0x12, is the
     * kind that frames(0x12) later counts.
     */
    static final byte[] PAIRING = {0x58, 0x12, 0x0B, 0x16, 0x21, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * The two addresses most tests save and connect; cards are located by these strings.
     */
    static final String A = "C0:FF:EE:00:00:01", B = "C0:FF:EE:00:00:02";
    /**
     * Set by each test once the app is started; the instance helpers below read it.
     */
    ActivityRainbow activity;

    @Test
    public void plusScansNewBulbsOnceRescansAndTappingOneSavesAndConnectsIt() {
        AppHost.prepare();
        BulbStandIn rainbow = BulbStandIn.inRange("Rainbow7", A);
        BulbStandIn.inRange("RGBLightOne", B);
        // Only the Rainbow7 and RGBLightOne names appear in the scan result, so the device at
        // ...03 shows that the scan filters by advertised name.
        BulbStandIn.inRange("Speaker", "C0:FF:EE:00:00:03");
        activity = AppHost.startApp().get();
        activity.findViewById(R.id.buttonTitleAddSearch).performClick();
        AppHost.runFor(1000);
        BulbScanFragment scan = scanDialog();
        // addresses() strips the name lines, so the expected string lists the addresses in card
        // order, each followed by a newline.
        assertEquals(A + "\n" + B + "\n", addresses(scan));

        // The scan stops after 10 s; a bulb switched on later shows after Rescan.
        AppHost.runFor(10000);
        BulbStandIn.inRange("rainbow7", "C0:FF:EE:00:00:04");
        AppHost.runFor(1000);
        assertEquals(A + "\n" + B + "\n", addresses(scan));
        scan.getView().findViewById(R.id.buttonTitleReScan).performClick();
        AppHost.runFor(1000);
        assertEquals(A + "\n" + B + "\nC0:FF:EE:00:00:04\n", addresses(scan));

        ViewGroup cards = (ViewGroup) scan.getView().findViewById(R.id.material_listview);
        View first = cards.getChildAt(0);
        // getLeft and getTop are relative to the list, so this point is the centre of the first
        // card in the list's own coordinates, which is what dispatchTouchEvent on the list
        // expects.
        float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        // A down and an up at the same point make a tap that goes through the list's own touch
        // handling.
        touch(cards, MotionEvent.ACTION_DOWN, x, y);
        touch(cards, MotionEvent.ACTION_UP, x, y);
        AppHost.runFor(1000);
        // Choosing a bulb closes the scan dialog, connects to the bulb, writes PAIRING as its
        // first frame, and adds one card named after the device.
        assertNull(scanDialog());
        assertTrue(rainbow.isConnected());
        assertArrayEquals(PAIRING, rainbow.frames().get(0));
        assertEquals("Rainbow7\n", AppHost.screenTexts(singleList()));

        // A saved bulb is not offered again; Close closes.
        activity.findViewById(R.id.buttonTitleAddSearch).performClick();
        AppHost.runFor(1000);
        // Address A is now saved and is not offered again, while ...04 from the earlier rescan
        // still is.
        assertEquals(B + "\nC0:FF:EE:00:00:04\n", addresses(scanDialog()));
        scanDialog().getView().findViewById(R.id.buttonTitleClose).performClick();
        AppHost.runFor(100);
        assertNull(scanDialog());
    }

    @Test
    public void savedBulbsConnectOnlyRainbow7IsPairedAndTheStateReadIsStoredAndShown() {
        AppHost.prepare();
        BulbStandIn rainbow = BulbStandIn.inRange("Rainbow7", A);
        // The state that BulbStandIn reports when the app reads it: power on, brightness 200,
        // colour 0x3366CC.
        rainbow.setState(true, 200, 0x3366CC);
        BulbStandIn lightOne = BulbStandIn.inRange("RGBLightOne", B);
        save("Desk", A, GDAOService.Rainbow7, null);
        save("Lamp", B, GDAOService.RGBLightOne, null);
        activity = AppHost.startApp().get();

        // Exactly one 0x12 frame goes to the Rainbow7 bulb and none to the RGBLightOne bulb. The
        // last frame to each has kind 0x05, the same kind as the frame
        // SingleBulb.composeTimeCurrent builds.
        assertEquals(1, rainbow.frames(0x12).size());
        assertArrayEquals(PAIRING, rainbow.frames().get(0));
        assertEquals(0x05, last(rainbow)[1]);
        assertEquals(0, lightOne.frames(0x12).size());
        assertEquals(0x05, last(lightOne)[1]);
        // The state read from the bulb is written into the stored record: on, connected,
        // brightness 200, and the colour rebuilt with Color.rgb.
        SingleBulb stored = BulbDataBase.getBulbSingleItem(activity, A);
        assertTrue(stored.isConnected() && stored.getPower());
        assertEquals(200, stored.getBright());
        assertEquals(Color.rgb(0x33, 0x66, 0xCC), stored.getRGB());
        assertEquals("Desk Lamp", cardTitle(A) + " " + cardTitle(B));
    }

    @Test
    public void listFollowsANotificationADropAndBluetoothOffAndOn() {
        AppHost.prepare();
        BulbStandIn desk = BulbStandIn.inRange("Rainbow7", A);
        BulbStandIn.inRange("Rainbow7", B);
        save("Desk", A, GDAOService.Rainbow7, null);
        save("Lamp", B, GDAOService.Rainbow7, null);
        ActivityController<ActivityRainbow> app = AppHost.startApp();
        activity = app.get();
        // The card title of a disconnected bulb is exactly this string and does not include the
        // saved name.
        String off = activity.getString(R.string.title_bulb_single_disconnection);

        // A notification from Desk alone unticks only Desk's power switch; Lamp's switch stays on.
        desk.notifyState(false, 80, 0xFF0000);
        AppHost.runFor(300);
        assertFalse(((Switch) card(A).findViewById(R.id.switchecPower)).isChecked());
        assertTrue(((Switch) card(B).findViewById(R.id.switchecPower)).isChecked());

        desk.dropConnection();
        AppHost.runFor(300);
        assertEquals(off + " Lamp", cardTitle(A) + " " + cardTitle(B));
        // The app tries again a minute later, and pairs again on the new connection.
        desk.clearFrames();
        AppHost.runFor(60000);
        assertEquals("Desk", cardTitle(A));
        assertEquals(1, desk.frames(0x12).size());
        // and again every minute while the app stays open.
        desk.dropConnection();
        AppHost.runFor(60000);
        assertEquals("Desk", cardTitle(A));

        AppHost.setBluetooth(false);
        AppHost.runFor(300);
        assertEquals(off + " " + off, cardTitle(A) + " " + cardTitle(B));
        // Bluetooth is turned on in the system settings; back in the app the bulbs connect.
        app.pause().stop();
        AppHost.setBluetooth(true);
        app.restart().resume();
        AppHost.runFor(1000);
        assertEquals("Desk Lamp", cardTitle(A) + " " + cardTitle(B));
    }

    @Test
    public void listCardSwitchArcPowerAllAndTapToSettings() {
        AppHost.prepare();
        BulbStandIn desk = BulbStandIn.inRange("Rainbow7", A);
        BulbStandIn lamp = BulbStandIn.inRange("Rainbow7", B);
        save("Desk", A, GDAOService.Rainbow7, null);
        save("Lamp", B, GDAOService.Rainbow7, null);
        activity = AppHost.startApp().get();
        lamp.clearFrames();

        tap(card(A).findViewById(R.id.switchecPower));
        // Switching off sends a state frame with power 0 and brightness 255, which is the
        // brightness this fresh bulb has before any change.
        assertArrayEquals(frame(false, 255), last(desk));
        assertEquals(0, lamp.frames().size());
        tap(card(A).findViewById(R.id.switchecPower));
        SeekArc arc = (SeekArc) card(A).findViewById(R.id.seekArc);
        // The arc points are placed relative to the view centre at the arc radius: right of centre
        // is three o'clock, below centre is six o'clock.
        float cx = arc.getWidth() / 2f, cy = arc.getHeight() / 2f, r = arc.getmArcRadius();
        touch(arc, MotionEvent.ACTION_DOWN, cx + r, cy);      // three o'clock: a quarter
        touch(arc, MotionEvent.ACTION_MOVE, cx, cy + r);      // six o'clock: half
        touch(arc, MotionEvent.ACTION_UP, cx, cy + r);
        AppHost.runFor(300);
        // Dragging to half the arc sends brightness 128 with power on and also stores it.
        assertArrayEquals(frame(true, 128), last(desk));
        assertEquals(128, BulbDataBase.getBulbSingleItem(activity, A).getBright());

        // The list's first child holds the power-all checkbox and is not a bulb card. Power-all
        // off sends each bulb its own brightness, so Desk keeps 128 and Lamp keeps 255.
        singleList().getChildAt(0).findViewById(R.id.checkBox).performClick();   // power all: off
        AppHost.runFor(300);
        assertArrayEquals(frame(false, 128), last(desk));
        assertArrayEquals(frame(false, 255), last(lamp));

        // Tapping a card's title replaces the list in the same fragment container with that bulb's
        // settings, filled with Lamp's saved name.
        card(B).findViewById(R.id.textViewInfo).performClick();
        AppHost.runFor(300);
        assertEquals("Lamp", ((com.rey.material.widget.EditText) settings().getView()
                .findViewById(R.id.textfield_et_label)).getText().toString());
    }

    @Test
    public void settingsRenamePowerBrightnessColoursFavouritesBlinkAndBack() {
        BulbStandIn desk = openSettings(null);
        View s = settings().getView();
        com.rey.material.widget.EditText name = (com.rey.material.widget.EditText) s.findViewById(R.id.textfield_et_label);
        name.requestFocus();
        name.setText("Reading");
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("Reading", stored().getName());

        tap(s.findViewById(R.id.switches_power));
        assertArrayEquals(frame(false, 255), last(desk));
        tap(s.findViewById(R.id.switches_power));
        View slider = s.findViewById(R.id.brightNess);
        float y = slider.getHeight() / 2f;
        // The drag starts just inside the slider's right padding, at full brightness, and ends at
        // the middle. The stored value then has to fall between 101 and 154, and byte 4 of the
        // last frame holds it as a Java byte (for example, 128 is -128).
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() - slider.getPaddingRight() - 1, y);
        touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f, y);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() / 2f, y);
        AppHost.runFor(1000);
        int bright = stored().getBright();
        assertTrue(bright > 100 && bright < 155);
        assertEquals((byte) bright, last(desk)[4]);

        ColorPicker wheel = (ColorPicker) s.findViewById(R.id.colorPicker);
        touchWheel(wheel, wheel.getWidth() - 10, wheel.getHeight() / 2f);   // the rim at 3 o'clock
        // The mask keeps alpha and the whole red channel but only the top two bits of green and
        // blue, so the check passes only if green and blue are below 0x40. For example, 0xFFFF2010
        // masked gives 0xFFFF0000, which is Color.RED.
        assertEquals(Color.RED, stored().getRGB() & 0xFFFFC0C0);   // full red, little green and blue
        assertColour(stored().getRGB(), last(desk));
        s.findViewById(R.id.dialog_bt_color_white).performClick();
        AppHost.runFor(300);
        assertColour(Color.WHITE, last(desk));
        s.findViewById(R.id.favoriteColor2).performClick();          // cyan by default
        AppHost.runFor(300);
        assertColour(Color.CYAN, last(desk));
        // A long press only marks the favourite: nothing is sent when the finger lifts.
        View favourite = s.findViewById(R.id.favoriteColor1);
        // The frame count before the long press; no new frame may arrive between press and
        // release.
        int sent = desk.frames().size();
        touch(favourite, MotionEvent.ACTION_DOWN, favourite.getWidth() / 2f, favourite.getHeight() / 2f);
        AppHost.runFor(1000);
        touch(favourite, MotionEvent.ACTION_UP, favourite.getWidth() / 2f, favourite.getHeight() / 2f);
        AppHost.runFor(300);
        assertEquals(sent, desk.frames().size());
        touchWheel(wheel, wheel.getWidth() / 2f, wheel.getHeight() - 10);   // 6 o'clock
        int picked = wheel.getColor();
        // After a long press, the next wheel pick is stored as favourite 0 and also sent to the
        // bulb.
        assertEquals(picked, stored().getFavorites()[0]);
        assertColour(picked, last(desk));

        sent = desk.frames().size();
        tap(s.findViewById(R.id.switches_blink));
        assertTrue(stored().isBlink());
        // Turning blink on writes exactly one frame and sets the stored blink flag.
        assertEquals(sent + 1, desk.frames().size());

        s.findViewById(R.id.buttonBackSingleListsBtn).performClick();
        AppHost.runFor(300);
        assertEquals("Reading", cardTitle(A));
    }

    @Test
    public void settingsSchedulesGoOutOncePerDayAndDeleteAsksFirst() {
        BulbStandIn desk = openSettings(null);
        View s = settings().getView();
        s.findViewById(R.id.dialog_bt_time_on).performClick();
        AppHost.runFor(300);
        ((TimePickerDialog) dialog()).hour(7).minute(30);
        clickText(dialog().getWindow().getDecorView(), "OK");
        // The button shows the chosen time in 12-hour form.
        assertEquals("07:30 AM", ((TextView) s.findViewById(R.id.dialog_bt_time_on)).getText().toString());
        // Frames are cleared so that assertSchedule sees only what the on-schedule switch sends: a
        // time frame, then one frame for each of the seven days.
        desk.clearFrames();
        tap(s.findViewById(R.id.switches_time_on));
        assertSchedule(desk, true, 7, 30, 0, 1, 2, 3, 4, 5, 6);
        // A favourite colour refreshes the screen; the off schedule stays off.
        desk.clearFrames();
        s.findViewById(R.id.favoriteColor2).performClick();
        AppHost.runFor(300);
        assertEquals(1, desk.frames().size());
        // Sending a favourite colour writes one frame and leaves the off-schedule flag false.
        assertFalse(stored().isSchedulePowerOff());

        s.findViewById(R.id.button_bt_float_wave_week_on).performClick();
        AppHost.runFor(300);
        // Unticking Tuesday removes day 1 (Monday is 0), so six day frames go out when OK is
        // pressed; frames are cleared after the untick so only OK's frames are counted.
        clickText(dialog().getWindow().getDecorView(), activity.getString(R.string.Tuesday));
        desk.clearFrames();
        clickText(dialog().getWindow().getDecorView(), "OK");
        assertSchedule(desk, true, 7, 30, 0, 2, 3, 4, 5, 6);

        s.findViewById(R.id.dialog_bt_time_off).performClick();
        AppHost.runFor(300);
        ((TimePickerDialog) dialog()).hour(23).minute(15);
        clickText(dialog().getWindow().getDecorView(), "OK");
        desk.clearFrames();
        tap(s.findViewById(R.id.switches_time_off));
        // The off schedule goes out with power 0 for all seven days at 23:15.
        assertSchedule(desk, false, 23, 15, 0, 1, 2, 3, 4, 5, 6);

        s.findViewById(R.id.button_bt_raise_wave_remove).performClick();
        AppHost.runFor(300);
        assertTrue(AppHost.screenTexts(dialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.bulb_setting_delete_ask_single)));
        // Confirming the delete disconnects the bulb, deletes its record and removes its card from
        // the list.
        clickText(dialog().getWindow().getDecorView(), "Yes");
        assertFalse(desk.isConnected());
        assertNull(stored());
        assertEquals(0, singleList().getChildCount());
    }

    @Test
    public void bulbInAGroupIsRefusedItsOwnSchedule() {
        SingleBulb group = new SingleBulb();
        BulbDataBase.addBulbItemGroup(RuntimeEnvironment.getApplication(), group);
        // The bulb is saved inside a stored group, so asking for its own on-time opens a refusal
        // dialog instead of the time picker, and closing that dialog sends nothing.
        BulbStandIn desk = openSettings(group.getUuid());
        settings().getView().findViewById(R.id.dialog_bt_time_on).performClick();
        AppHost.runFor(300);
        assertTrue(AppHost.screenTexts(dialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.bulb_schedule_setting_group_police)));
        clickText(dialog().getWindow().getDecorView(), activity.getString(R.string.pop_button_close));
        assertNull(dialog());
        assertEquals(0, desk.frames().size());
    }

    /**
     * Stores a bulb record directly in BulbDataBase before the app starts; a null group saves it
     * as an ungrouped bulb.
     */
    static void save(String name, String address, GDAOService kind, String group) {
        SingleBulb bulb = new SingleBulb();
        bulb.setmDevice(address);
        bulb.setName(name);
        bulb.setDeviceNameService(kind);
        bulb.setGroupUUID(group);
        BulbDataBase.addBulbItem(RuntimeEnvironment.getApplication(), bulb);
    }

    /**
     * Starts the app with one saved Rainbow7 bulb at A and opens its settings through its card. It
     * clears the startup and pairing frames so callers see only what the settings page sends.
     */
    BulbStandIn openSettings(String group) {
        AppHost.prepare();
        BulbStandIn desk = BulbStandIn.inRange("Rainbow7", A);
        save("Desk", A, GDAOService.Rainbow7, group);
        activity = AppHost.startApp().get();
        card(A).findViewById(R.id.textViewInfo).performClick();
        AppHost.runFor(300);
        desk.clearFrames();
        return desk;
    }

    SingleBulb stored() {
        return BulbDataBase.getBulbSingleItem(activity, A);
    }

    /**
     * The expected state frame: power at byte 3, brightness at byte 4 (cast to a Java byte, so 255
     * becomes -1 and 128 becomes -128) and white (all -1) at bytes 6 to 8.
     */
    static byte[] frame(boolean power, int bright) {
        return new byte[]{0x58, 0x01, 0x03, (byte) (power ? 1 : 0), (byte) bright, 0, -1, -1, -1,
                0, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    /**
     * The most recent frame written to the bulb; if none was written, it throws
     * IndexOutOfBoundsException.
     */
    static byte[] last(BulbStandIn bulb) {
        List<byte[]> frames = bulb.frames();
        return frames.get(frames.size() - 1);
    }

    /**
     * Compares only the colour bytes 6, 7 and 8 of a frame with the red, green and blue of the
     * colour, each cast to a byte.
     */
    static void assertColour(int colour, byte[] frame) {
        assertArrayEquals(new byte[]{(byte) Color.red(colour), (byte) Color.green(colour), (byte) Color.blue(colour)},
                new byte[]{frame[6], frame[7], frame[8]});
    }

    /** A time frame first, then one 0x04 frame per chosen day with that power, hour and minute. */
    static void assertSchedule(BulbStandIn bulb, boolean on, int hour, int minute, int... days) {
        // The first frame after clearing must have kind 0x05; only the 0x04 frames are then
        // checked one by one.
        assertEquals(0x05, bulb.frames().get(0)[1]);
        List<byte[]> frames = bulb.frames(0x04);
        assertEquals(days.length, frames.size());
        for (int i = 0; i < days.length; i++) {
            byte[] f = frames.get(i);
            // Day is at byte 2, power at byte 3, hour at byte 12 and minute at byte 13; days must
            // be passed in the order the frames were sent.
            assertArrayEquals(new byte[]{(byte) days[i], (byte) (on ? 1 : 0), (byte) hour, (byte) minute},
                    new byte[]{f[2], f[3], f[12], f[13]});
        }
    }

    ViewGroup singleList() {
        return (ViewGroup) activity.findViewById(R.id.fragment_tab_single).findViewById(R.id.material_listview);
    }

    Fragment settings() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_tab_single);
    }

    /**
     * Searches the list children for one whose textViewInfo tag is a SingleBulb with this address;
     * children without that view, such as the power-all row, are skipped. It fails with an
     * AssertionError if no card matches.
     */
    View card(String address) {
        ViewGroup list = singleList();
        for (int i = 0; i < list.getChildCount(); i++) {
            View info = list.getChildAt(i).findViewById(R.id.textViewInfo);
            if (info != null && address.equals(((SingleBulb) info.getTag()).getmDevice())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no card for " + address);
    }

    String cardTitle(String address) {
        return ((TextView) card(address).findViewById(R.id.textViewInfo)).getText().toString();
    }

    BulbScanFragment scanDialog() {
        return (BulbScanFragment) activity.getSupportFragmentManager().findFragmentByTag("BulbScanFragment");
    }

    /** The addresses the scan dialog's cards show, one a line. */
    static String addresses(BulbScanFragment scan) {
        // The regex deletes every line that contains no colon, which are the name lines, and
        // leaves the address lines.
        return AppHost.screenTexts(scan.getView().findViewById(R.id.material_listview))
                .replaceAll("(?m)^[^:\n]*\n", "");
    }

    /**
     * Returns the dialog of the last showing DialogFragment in fragment-manager order, or null
     * when none is showing.
     */
    Dialog dialog() {
        Dialog shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog().isShowing()) {
                shown = (Dialog) ((DialogFragment) f).getDialog();
            }
        }
        return shown;
    }

    static void clickText(View root, String text) {
        findText(root, text).performClick();
        AppHost.runFor(300);
    }

    /**
     * A depth-first search returning the first view whose text equals the given text exactly, or
     * null if none does.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void touch(View view, int action, float x, float y) {
        // The down time and the event time are both the current uptime, and the meta state is 0;
        // the coordinates are in the target view's own space.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Taps the centre of the view and then runs the app for 300 ms so that frames and database
     * writes caused by the tap are done before the caller checks them.
     */
    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        AppHost.runFor(300);
    }

    static void touchWheel(ColorPicker wheel, float x, float y) {
        touch(wheel, MotionEvent.ACTION_DOWN, x, y);
        touch(wheel, MotionEvent.ACTION_UP, x, y);
        AppHost.runFor(300);
    }
}
