/*
 * Robolectric tests of the schedule editor screen against simulated bulbs. Each test saves bulbs
 * or a group, calls startAppWith so that the app connects them and their frame lists start empty,
 * and opens the editor with the intent built by editorIntent. It then works the editor's switches,
 * time and day buttons, effect radios and colour dialog. After each change, slotFrames checks that
 * the bulb got one frame with 0x05 in byte 1 and then one frame per repeat day carrying the slot's
 * command, and stored re-reads the database. Here slots 1 to 4 use commands 0x04, 0x07, 0x08 and
 * 0x09, and the second group member uses 0x06.
 */
package com.dradador.somorio.rainbow7;

import static com.dradador.somorio.rainbow7.SingleBulbJobsTest.clickText;
import static com.dradador.somorio.rainbow7.SingleBulbJobsTest.findText;
import static com.dradador.somorio.rainbow7.SingleBulbJobsTest.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dradador.service.data.GDAOService;
import com.dradador.somorio.colorpicker.ColorPicker;
import com.dradador.somorio.rainbow7.data.BulbDataBase;
import com.dradador.somorio.rainbow7.data.SingleBulb;
import com.lanvoto.ActivityRainbow;
import com.rey.material.app.TimePickerDialog;

import host.AppHost;
import host.BulbStandIn;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScheduleEditorActivityTest {
    private static final String A = "C0:FF:EE:00:00:01";
    private static final String B = "C0:FF:EE:00:00:02";
    /**
     * These are day numbers as they appear in byte 2 of slot frames. Monday is 0 and Sunday is 6,
     * as the "Mon, Wed, Sun" text for {0, 2, 6} shows.
     */
    private static final int[] EVERY_DAY = {0, 1, 2, 3, 4, 5, 6};
    /**
     * This field is set by startAppWith, and only the first test reads it, to reach the bulb's
     * settings.
     */
    private ActivityRainbow app;

    @Test
    public void moreSchedulesOpensTheStoredSwitchesAndASwitchSendsItsSlot() {
        // Slot indexes are zero-based while the view ids are one-based, so enabling index 1 shows
        // up on switch_time_on_2.
        SingleBulb saved = saveBulb(A, GDAOService.Rainbow7, null);
        saved.enableScheduleOn(1, true);
        // The bulb is saved again after the change. The single stored item counted at the end
        // shows that this does not add a second row.
        BulbDataBase.addBulbItem(RuntimeEnvironment.getApplication(), saved);
        BulbStandIn bulb = startAppWith(A)[0];

        // The user taps the bulb's card, then "More schedules" on its settings.
        ViewGroup list = (ViewGroup) app.findViewById(R.id.fragment_tab_single).findViewById(R.id.material_listview);
        list.getChildAt(0).findViewById(R.id.textViewInfo).performClick();
        AppHost.runFor(500);
        app.findViewById(R.id.buttonMoreSchedules).performClick();
        // The editor is built from the intent the settings button actually started, so its extras
        // are the ones the app itself sets.
        Intent started = shadowOf(app).getNextStartedActivity();
        // Frames are dropped just before the editor opens, so the zero count below shows that
        // opening it sends nothing.
        bulb.clearFrames();
        ScheduleEditorActivity editor = Robolectric.buildActivity(ScheduleEditorActivity.class, started).setup().get();
        AppHost.runFor(100);
        assertTrue(checked(editor, R.id.switch_time_on_2));
        assertFalse(checked(editor, R.id.switch_time_on_1));
        assertFalse(checked(editor, R.id.switch_time_off_3));
        assertEquals(0, bulb.frames().size());

        // The third on switch is slot index 2, which uses command 0x08, and each of the seven day
        // frames must carry 1 in bytes 3 and 5.
        editor.findViewById(R.id.switch_time_on_3).performClick();
        AppHost.runFor(100);
        for (byte[] frame : slotFrames(bulb, 0x08, EVERY_DAY)) {
            assertEquals(1, frame[3]);
            assertEquals(1, frame[5]);
        }
        assertTrue(stored(A).getScheduleOnEnableForIndex(2));

        // Opened for a bulb that is no longer stored, the editor keeps its defaults and taps do nothing.
        SingleBulb gone = new SingleBulb();
        // This new item was never saved, so the editor finds no bulb by its UUID to send to or
        // store.
        ScheduleEditorActivity empty = openEditor(gone);
        // One control of each kind is tapped: a switch, an off-time button, a repeat button, an
        // effect radio and a colour view.
        for (int id : new int[]{R.id.switch_time_on_1, R.id.btn_time_off_2, R.id.btn_repeat_on_3,
                R.id.radio_schedule_flashing_4, R.id.view_schedule_on_color_1}) {
            empty.findViewById(id).performClick();
        }
        AppHost.runFor(100);
        assertEquals(0, bulb.frames().size());
        // Only the bulb saved at the start is in the database, so nothing was written for the
        // unsaved item.
        assertEquals(1, BulbDataBase.getAllBulbItems(RuntimeEnvironment.getApplication()).size());
    }

    @Test
    public void timePickerAndRepeatDaysAreStoredShownAndSent() {
        SingleBulb saved = saveBulb(A, GDAOService.Rainbow7, null);
        BulbStandIn bulb = startAppWith(A)[0];
        ScheduleEditorActivity editor = openEditor(saved);

        editor.findViewById(R.id.btn_time_on_2).performClick();
        AppHost.runFor(100);
        // The latest dialog is the time picker that the button opened. Hour and minute are set on
        // it, and then OK is clicked by its text.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.hour(7).minute(30);
        clickText(picker.getWindow().getDecorView(), "OK");
        AppHost.runFor(100);
        for (byte[] frame : slotFrames(bulb, 0x07, EVERY_DAY)) {
            assertEquals(1, frame[3]);
            // The time 7:30 reaches the bulb in bytes 12 and 13, and the button shows it in
            // 12-hour form.
            assertEquals(7, frame[12]);
            assertEquals(30, frame[13]);
        }
        assertEquals("07:30 AM", text(editor, R.id.btn_time_on_2));
        // Button 2 belongs to slot index 1.
        assertEquals(7, stored(A).getScheduledOnHourForIndex(1));

        // Slot 1 is switched off: a new on or off time is stored, and the bulb gets the slot cleared.
        for (int button : new int[]{R.id.btn_time_on_1, R.id.btn_time_off_1}) {
            editor.findViewById(button).performClick();
            AppHost.runFor(100);
            picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.hour(8).minute(15);
            clickText(picker.getWindow().getDecorView(), "OK");
            AppHost.runFor(100);
            // In each of the seven day frames, byte 3 is 1 after the on button and 0 after the off
            // button, while byte 12 stays 0 either way.
            for (byte[] frame : slotFrames(bulb, 0x04, EVERY_DAY)) {
                assertEquals(button == R.id.btn_time_on_1 ? 1 : 0, frame[3]);
                assertEquals(0, frame[12]);
            }
        }
        // Both times are stored, even though neither side of slot 1 ends up enabled.
        assertEquals(8, stored(A).getScheduledOnHourForIndex(0));
        assertEquals(15, stored(A).getScheduledOffMinuteForIndex(0));
        assertFalse(stored(A).getScheduleOnEnableForIndex(0) || stored(A).getScheduleOffEnableForIndex(0));

        editor.findViewById(R.id.btn_repeat_off_4).performClick();
        AppHost.runFor(100);
        View days = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The day dialog opens with all seven days ticked. Clicking four of them leaves Monday,
        // Wednesday and Sunday, which are days 0, 2 and 6.
        for (String day : new String[]{"Tuesday", "Thursday", "Friday", "Saturday"}) {
            clickText(days, day);
        }
        clickText(days, "OK");
        AppHost.runFor(100);
        assertEquals("Mon, Wed, Sun", text(editor, R.id.text_repeat_off_4));
        // Three days give four frames: the 0x05 frame, then one 0x09 frame for each day in day
        // order, each with 0 in byte 3.
        for (byte[] frame : slotFrames(bulb, 0x09, 0, 2, 6)) {
            assertEquals(0, frame[3]);
        }
        assertArrayEquals(new int[]{0, 2, 6}, stored(A).getScheduleOffRepeatDays(3));
    }

    @Test
    public void effectRadiosAndColourDialogAreStoredAndSent() {
        SingleBulb saved = saveBulb(A, GDAOService.Rainbow7, null);
        saved.enableScheduleOn(0, true);
        BulbDataBase.addBulbItem(RuntimeEnvironment.getApplication(), saved);
        BulbStandIn bulb = startAppWith(A)[0];
        // The controller is kept so that the activity can be recreated later in this test.
        ActivityController<ScheduleEditorActivity> controller =
                Robolectric.buildActivity(ScheduleEditorActivity.class, editorIntent(saved)).setup();
        ScheduleEditorActivity editor = controller.get();
        AppHost.runFor(100);
        // Slot 1 starts with the none radio checked.
        assertTrue(checked(editor, R.id.radio_schedule_none_1));

        editor.findViewById(R.id.radio_schedule_brightening_1).performClick();
        AppHost.runFor(100);
        // Brightening on slot 1 puts 1 in byte 15 and 100 in byte 16 of every day's frame.
        for (byte[] frame : slotFrames(bulb, 0x04, EVERY_DAY)) {
            assertEquals(1, frame[15]);
            assertEquals(100, frame[16]);
        }
        assertTrue(checked(editor, R.id.radio_schedule_brightening_1));
        assertFalse(checked(editor, R.id.radio_schedule_none_1));

        editor.findViewById(R.id.radio_schedule_flashing_3).performClick();
        AppHost.runFor(100);
        // Flashing on slot 3 puts 1 and 2 in bytes 10 and 11, while byte 5 is 0.
        for (byte[] frame : slotFrames(bulb, 0x08, EVERY_DAY)) {
            assertEquals(0, frame[5]);
            assertEquals(1, frame[10]);
            assertEquals(2, frame[11]);
        }

        editor.findViewById(R.id.view_schedule_on_color_4).performClick();
        AppHost.runFor(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPicker wheel = (ColorPicker) dialog.findViewById(R.id.colorPicker);
        // A press and release at three quarters of the width and half the height pick a colour on
        // the wheel. The test only requires that this colour is not white.
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() * 3 / 4f, wheel.getHeight() / 2f);
        touch(wheel, MotionEvent.ACTION_UP, wheel.getWidth() * 3 / 4f, wheel.getHeight() / 2f);
        ((SeekBar) dialog.findViewById(R.id.brightness_seek_bar)).setProgress(128);
        // OK is pressed after the brightness is set to 128, so both the picked colour and the
        // brightness are sent together.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.runFor(100);
        // The colour is read back from the wheel after OK, so the expected red, green and blue
        // bytes follow whatever the touch picked.
        int colour = wheel.getColor();
        assertTrue(colour != Color.WHITE);
        for (byte[] frame : slotFrames(bulb, 0x09, EVERY_DAY)) {
            // Brightness 128 sits in byte 4. Cast to a byte it is −128, so the expected value is
            // cast the same way before comparing.
            assertEquals((byte) 128, frame[4]);
            assertEquals((byte) Color.red(colour), frame[6]);
            assertEquals((byte) Color.green(colour), frame[7]);
            assertEquals((byte) Color.blue(colour), frame[8]);
        }
        // The colour view's background and the stored colour at slot index 3 must both equal the
        // picked colour.
        assertEquals(colour, ((ColorDrawable) editor.findViewById(R.id.view_schedule_on_color_4).getBackground()).getColor());
        assertEquals(colour, stored(A).getScheduledOnColor(3));

        // Turned while slot 3's dialog is open: the dialog comes back for slot 3, with its values.
        editor.findViewById(R.id.view_schedule_on_color_3).performClick();
        // Slot 3's dialog is left open, with its brightness moved to 64.
        AppHost.runFor(100);
        ((SeekBar) ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.brightness_seek_bar)).setProgress(64);
        // recreate destroys and rebuilds the activity as a configuration change would, so the open
        // dialog must be restored.
        controller.recreate();
        AppHost.runFor(100);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(64, ((SeekBar) dialog.findViewById(R.id.brightness_seek_bar)).getProgress());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.runFor(100);
        // The restored dialog's OK sends 64 in byte 4 with slot 3's command, and the value is
        // stored at index 2.
        for (byte[] frame : slotFrames(bulb, 0x08, EVERY_DAY)) {
            assertEquals(64, frame[4]);
        }
        assertEquals(64, stored(A).getScheduledOnBrightness(2));
    }

    @Test
    public void groupClearsSlotOneOnEachMemberAndAMemberAloneIsRefused() {
        SingleBulb group = new SingleBulb();
        group.setName("Room");
        // The group's slot 1 off time is enabled, and its two members are one bulb of each kind.
        group.enableScheduleOff(0, true);
        BulbDataBase.addBulbItemGroup(RuntimeEnvironment.getApplication(), group);
        SingleBulb member = saveBulb(A, GDAOService.Rainbow7, group.getUuid());
        saveBulb(B, GDAOService.RGBLightOne, group.getUuid());
        BulbStandIn[] bulbs = startAppWith(A, B);

        // The group is opened with deviceType "Group", so the switch acts on every member.
        ScheduleEditorActivity editor = openEditor(group);
        assertTrue(checked(editor, R.id.switch_time_off_1));
        editor.findViewById(R.id.switch_time_off_1).performClick();
        AppHost.runFor(100);
        // Rainbow7 clears its slot with its own command, RGBLightOne with the clear frame 0x06.
        for (byte[] frame : slotFrames(bulbs[0], 0x04, EVERY_DAY)) {
            assertEquals(0, frame[3]);
            assertEquals(0, frame[5]);
        }
        // This call is made for its checks and to clear the second bulb's frames; the returned
        // frames are not read.
        slotFrames(bulbs[1], 0x06, EVERY_DAY);
        assertFalse(stored(A).getScheduleOffEnableForIndex(0));
        assertFalse(stored(B).getScheduleOffEnableForIndex(0));
        // The members keep their own connected state, not the group's.
        assertTrue(stored(A).isConnected() && stored(B).isConnected());

        // The member opened on its own as "Single" is refused: the dialog shows the
        // bulb_schedule_setting_group_police string, and neither bulb gets a frame.
        ScheduleEditorActivity alone = openEditor(member);
        alone.findViewById(R.id.switch_time_on_1).performClick();
        AppHost.runFor(100);
        assertEquals(alone.getString(R.string.bulb_schedule_setting_group_police),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, bulbs[0].frames().size());
        assertEquals(0, bulbs[1].frames().size());
    }

    // ---- helpers ----

    private static SingleBulb saveBulb(String address, GDAOService kind, String groupUUID) {
        // Saves a bulb with its address, the kind's name as device name, the kind itself and a
        // group UUID (null for no group), then returns the saved item.
        SingleBulb item = new SingleBulb();
        item.setmDevice(address);
        item.setmDeviceName(kind.getName());
        item.setDeviceNameService(kind);
        item.setGroupUUID(groupUUID);
        BulbDataBase.addBulbItem(RuntimeEnvironment.getApplication(), item);
        return item;
    }

    /**
     * Looks the bulb up in the database by address each time it is called, so the checks go by
     * what was stored rather than by the test's own objects.
     */
    private static SingleBulb stored(String address) {
        return BulbDataBase.getBulbSingleItem(RuntimeEnvironment.getApplication(), address);
    }

    /** The saved bulbs in range and the app started, which connects them; their frames so far dropped. */
    private BulbStandIn[] startAppWith(String... addresses) {
        AppHost.prepare();
        BulbStandIn[] bulbs = new BulbStandIn[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            bulbs[i] = BulbStandIn.inRange(stored(addresses[i]).getDeviceNameService().getName(), addresses[i]);
        }
        // Starting the app is what connects the bulbs. The activity is kept in app for tests that
        // need its views.
        app = AppHost.startApp().get();
        for (BulbStandIn bulb : bulbs) {
            assertTrue(bulb.isConnected());
            bulb.clearFrames();
        }
        return bulbs;
    }

    /** Opens the editor with the intent BulbSettingsRootFragment's "More schedules" button builds. */
    private static ScheduleEditorActivity openEditor(SingleBulb item) {
        ScheduleEditorActivity editor = Robolectric.buildActivity(ScheduleEditorActivity.class, editorIntent(item)).setup().get();
        // The 100 ms run lets the editor load its item before the caller checks or taps anything.
        AppHost.runFor(100);
        return editor;
    }

    private static Intent editorIntent(SingleBulb item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleEditorActivity.class);
        // deviceType selects between the group path and the single-bulb path, and deviceUUID
        // identifies the item.
        intent.putExtra("deviceType", item.isGroup() ? "Group" : "Single");
        intent.putExtra("deviceUUID", item.getUuid());
        return intent;
    }

    private static boolean checked(ScheduleEditorActivity editor, int id) {
        return ((CompoundButton) editor.findViewById(id)).isChecked();
    }

    private static String text(ScheduleEditorActivity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    /** A time frame, then the slot's frames on those days in order; the bulb's frames then dropped. */
    private static List<byte[]> slotFrames(BulbStandIn bulb, int command, int... days) {
        List<byte[]> frames = bulb.frames();
        // EVERY_DAY needs 8 frames and days 0, 2, 6 need 4. Each slot frame must carry the command
        // in byte 1 and the day in byte 2. Clearing afterwards makes the next call count only new
        // frames.
        assertEquals(1 + days.length, frames.size());
        assertEquals(0x05, frames.get(0)[1]);
        List<byte[]> slot = frames.subList(1, frames.size());
        for (int i = 0; i < days.length; i++) {
            assertEquals(command, slot.get(i)[1]);
            assertEquals(days[i], slot.get(i)[2]);
        }
        bulb.clearFrames();
        return slot;
    }
}
