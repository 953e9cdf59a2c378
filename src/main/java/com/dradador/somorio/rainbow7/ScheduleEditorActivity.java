/*
 * Edits the four timed on/off schedules of one stored bulb or group, chosen by the UUID extra in
 * the launching intent. onCreate binds each slot's switches, time buttons, repeat labels and
 * repeat buttons, fills them from the stored record, and only then registers this activity as
 * their listener. Most handlers change theBulbItem in memory and finish through
 * updateBulbOnScheduleWithIndex or updateBulbOffScheduleWithIndex, which save the record and send
 * the schedule over BLE. A group record is fanned out to each child bulb after the group's data is
 * merged under the child's own fields. Slot index 0 to 3 corresponds to the controls whose ids end
 * in _1 to _4.
 */
package com.dradador.somorio.rainbow7;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.dradador.service.data.GDAOService;
import com.dradador.somorio.rainbow7.adapter.BulbScheduleMoreAdapter;
import com.dradador.somorio.rainbow7.adapter.BulbScheduleMoreDAO;
import com.dradador.somorio.rainbow7.data.BulbDataBase;
import com.dradador.somorio.rainbow7.data.DBItem;
import com.dradador.somorio.rainbow7.data.SingleBulb;
import com.dradador.somorio.rainbow7.util.LOG;
import com.dradador.somorio.rainbow7.util.TimeFormatter;
import com.dradador.somorio.rainbow7.util.UI;
import com.dradador.somorio.rainbow7.util.UtilBulb;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.rey.material.app.TimePickerDialog;
import com.rey.material.widget.RadioButton;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Implements the switch, click and colour-picker callbacks itself, so one onCheckedChanged and one
 * onClick serve all four slots and tell the controls apart by view id.
 */
public class ScheduleEditorActivity
        extends AppCompatActivity
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, ColorPickerDialogFrgment.ColorPickerDialogListener {

    /**
     * Position in this array is the slot index. doSetRepeatDialog and displayCurrentScheduleInfo
     * turn a repeat button id into a slot by its position here, so the order must stay _1 to _4.
     * Membership here also selects the "REPEAT ON" dialog title.
     */
    int[] btn_repeat_ons = {
            R.id.btn_repeat_on_1,
            R.id.btn_repeat_on_2,
            R.id.btn_repeat_on_3,
            R.id.btn_repeat_on_4,
    };

    /**
     * Same role as btn_repeat_ons for the off-time repeat buttons; an id found here makes
     * doSetRepeatDialog store off-schedule repeat days for that position.
     */
    int[] btn_repeat_offs = {
            R.id.btn_repeat_off_1,
            R.id.btn_repeat_off_2,
            R.id.btn_repeat_off_3,
            R.id.btn_repeat_off_4,
    };

    /**
     * The record being edited, loaded once in onCreate and null when the lookup failed. Handlers
     * mutate this one object and later save or send it, so it can hold unsaved changes between
     * those calls.
     */
    SingleBulb theBulbItem;


    /**
     * Controls for slot 0; the three groups below hold slots 1 to 3 the same way. bindControls
     * fills all of them before any other use.
     */
    Switch onScheduleSwitch1;
    Switch offScheduleSwitch1;
    Button onTimeButton1;
    Button offTimeButton1;
    TextView onScheduleRepeatTextView1;
    TextView offScheduleRepeatTextView1;


    Switch onScheduleSwitch2;
    Switch offScheduleSwitch2;
    Button onTimeButton2;
    Button offTimeButton2;
    TextView onScheduleRepeatTextView2;
    TextView offScheduleRepeatTextView2;


    Switch onScheduleSwitch3;
    Switch offScheduleSwitch3;
    Button onTimeButton3;
    Button offTimeButton3;
    TextView onScheduleRepeatTextView3;
    TextView offScheduleRepeatTextView3;


    Switch onScheduleSwitch4;
    Switch offScheduleSwitch4;
    Button onTimeButton4;
    Button offTimeButton4;
    TextView onScheduleRepeatTextView4;
    TextView offScheduleRepeatTextView4;

    /**
     * Receives four empty BulbScheduleMoreDAO rows in onCreate, one per slot.
     */
    BulbScheduleMoreAdapter mAdapter;


    /**
     * Startup order matters: views are bound first, stored values are shown before any listener
     * exists, and the list rows are added last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_editor);

        // Both the toolbar image and the toolbar text act as back buttons.
        ImageView backButtonImage = findViewById(R.id.buttonBackSingleListsBtn);
        backButtonImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }

        });
        TextView backButtonView = findViewById(R.id.id_toolbar_backbutton);
        backButtonView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        bindControls();

        // getStringExtra returns null when an extra was not supplied, and the check below treats
        // that like an empty value.
        String deviceType = getIntent().getStringExtra("deviceType");
        String deviceUUID = getIntent().getStringExtra("deviceUUID");

        LOG.log(this.getClass(), "...deviceType " + deviceType);
        LOG.log(this.getClass(), "...deviceUUID " + deviceUUID);

        // theBulbItem stays null when either extra is missing or empty, or no stored bulb has that
        // UUID. The controls then keep their layout defaults, and the handlers below return at
        // once. deviceType is only checked here and plays no part in the lookup.
        if ((deviceType != null && StringUtils.isNotEmpty(deviceType))
                && (deviceUUID != null && StringUtils.isNotEmpty(deviceUUID))
                ) {
            theBulbItem = BulbDataBase.findBulbItemByUUID(this, deviceUUID);
        }

        // Filling the switches before createButtonHandler registers listeners keeps setChecked
        // from firing onCheckedChanged, which would otherwise send every stored schedule to the
        // bulb as the screen opens.
        displayCurrentScheduleInfo();
        createButtonHandler();


        mAdapter = new BulbScheduleMoreAdapter();
        RecyclerView recycleView = findViewById(R.id.recycleView);
        recycleView.setHasFixedSize(true);
        recycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recycleView.setAdapter(mAdapter);

        // One row per slot. The rows are added straight to the adapter's list, so
        // notifyDataSetChanged is needed afterwards for the RecyclerView to show them.
        for(int i = 0; i < 4; i++)
        {
            BulbScheduleMoreDAO daoSchedule = new BulbScheduleMoreDAO();
            mAdapter.getDatas().add(daoSchedule);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Looks up every per-slot view by id and keeps it in the fields; displayCurrentScheduleInfo,
     * createButtonHandler and all the handlers dereference these fields, so this must run first.
     */
    private void bindControls() {
        onScheduleSwitch1 = findViewById(R.id.switch_time_on_1);
        offScheduleSwitch1 = findViewById(R.id.switch_time_off_1);
        onTimeButton1  = findViewById(R.id.btn_time_on_1);
        offTimeButton1  = findViewById(R.id.btn_time_off_1);
        onScheduleRepeatTextView1 = findViewById(R.id.text_repeat_on_1);
        offScheduleRepeatTextView1 = findViewById(R.id.text_repeat_off_1);

        onScheduleSwitch2 = findViewById(R.id.switch_time_on_2);
        offScheduleSwitch2 = findViewById(R.id.switch_time_off_2);
        onTimeButton2  = findViewById(R.id.btn_time_on_2);
        offTimeButton2  = findViewById(R.id.btn_time_off_2);
        onScheduleRepeatTextView2 = findViewById(R.id.text_repeat_on_2);
        offScheduleRepeatTextView2 = findViewById(R.id.text_repeat_off_2);

        onScheduleSwitch3 = findViewById(R.id.switch_time_on_3);
        offScheduleSwitch3 = findViewById(R.id.switch_time_off_3);
        onTimeButton3  = findViewById(R.id.btn_time_on_3);
        offTimeButton3  = findViewById(R.id.btn_time_off_3);
        onScheduleRepeatTextView3 = findViewById(R.id.text_repeat_on_3);
        offScheduleRepeatTextView3 = findViewById(R.id.text_repeat_off_3);


        onScheduleSwitch4 = findViewById(R.id.switch_time_on_4);
        offScheduleSwitch4 = findViewById(R.id.switch_time_off_4);
        onTimeButton4  = findViewById(R.id.btn_time_on_4);
        offTimeButton4  = findViewById(R.id.btn_time_off_4);
        onScheduleRepeatTextView4 = findViewById(R.id.text_repeat_on_4);
        offScheduleRepeatTextView4 = findViewById(R.id.text_repeat_off_4);
    }

    /**
     * Routes all eight switches to onCheckedChanged and all eight time buttons to onClick. The
     * eight repeat buttons are handed to UI.bindClickArray together with this activity, and
     * onClick handles their ids as well.
     */
    private void createButtonHandler() {
        onScheduleSwitch1.setOnCheckedChangeListener(this);
        offScheduleSwitch1.setOnCheckedChangeListener(this);
        onTimeButton1.setOnClickListener(this);
        offTimeButton1.setOnClickListener(this);

        onScheduleSwitch2.setOnCheckedChangeListener(this);
        offScheduleSwitch2.setOnCheckedChangeListener(this);
        onTimeButton2.setOnClickListener(this);
        offTimeButton2.setOnClickListener(this);

        onScheduleSwitch3.setOnCheckedChangeListener(this);
        offScheduleSwitch3.setOnCheckedChangeListener(this);
        onTimeButton3.setOnClickListener(this);
        offTimeButton3.setOnClickListener(this);

        onScheduleSwitch4.setOnCheckedChangeListener(this);
        offScheduleSwitch4.setOnCheckedChangeListener(this);
        onTimeButton4.setOnClickListener(this);
        offTimeButton4.setOnClickListener(this);

        UI.bindClickArray(this
                , findViewById(R.id.btn_repeat_on_1)
                , findViewById(R.id.btn_repeat_on_2)
                , findViewById(R.id.btn_repeat_on_3)
                , findViewById(R.id.btn_repeat_on_4)
        );

        UI.bindClickArray(this
                , findViewById(R.id.btn_repeat_off_1)
                , findViewById(R.id.btn_repeat_off_2)
                , findViewById(R.id.btn_repeat_off_3)
                , findViewById(R.id.btn_repeat_off_4)
        );
    }

    /**
     * Copies the stored schedule of all four slots into the controls: enable switches, formatted
     * on and off times, repeat labels, effect radio buttons and colour swatches. Without a record
     * nothing changes and the layout defaults stay.
     */
    private void displayCurrentScheduleInfo() {
        if (theBulbItem != null) {

            Application application = getApplication();

            // Slot 0 is read through the getters that take no index argument, while slots 1 to 3
            // below use the ForIndex getters with 1, 2 and 3.
            onScheduleSwitch1.setChecked(theBulbItem.isSchedulePowerOn());
            offScheduleSwitch1.setChecked(theBulbItem.isSchedulePowerOff());

            // The stored hour and minute become button text through TimeFormatter, which is given
            // the Application as its context.
            String buttonText = TimeFormatter.hourMinuteFormatFrom(application, theBulbItem.getScheduledOnHour(), theBulbItem.getScheduledOnMinute());
            onTimeButton1.setText(buttonText);
            buttonText = TimeFormatter.hourMinuteFormatFrom(application, theBulbItem.getScheduledOffHour(), theBulbItem.getScheduledOffMinute());
            offTimeButton1.setText(buttonText);

            // The repeat button id selects both the slot and the on or off label that
            // _displayRepeatInformation fills.
            _displayRepeatInformation(R.id.btn_repeat_on_1);
            _displayRepeatInformation(R.id.btn_repeat_off_1);

            _displayScheduledOnEffect(0);
            _displayScheduledColor(0);

            onScheduleSwitch2.setChecked(theBulbItem.getScheduleOnEnableForIndex(1));
            offScheduleSwitch2.setChecked(theBulbItem.getScheduleOffEnableForIndex(1));

            String buttonText2 = TimeFormatter.hourMinuteFormatFrom(application, theBulbItem.getScheduledOnHourForIndex(1), theBulbItem.getScheduledOnMinuteForIndex(1));
            onTimeButton2.setText(buttonText2);
            buttonText2 = TimeFormatter.hourMinuteFormatFrom(application, theBulbItem.getScheduledOffHourForIndex(1), theBulbItem.getScheduledOffMinuteForIndex(1));
            offTimeButton2.setText(buttonText2);

            _displayRepeatInformation(R.id.btn_repeat_on_2);
            _displayRepeatInformation(R.id.btn_repeat_off_2);

            _displayScheduledOnEffect(1);
            _displayScheduledColor(1);

            onScheduleSwitch3.setChecked(theBulbItem.getScheduleOnEnableForIndex(2));
            offScheduleSwitch3.setChecked(theBulbItem.getScheduleOffEnableForIndex(2));

            String buttonText3 = TimeFormatter.hourMinuteFormatFrom(application, theBulbItem.getScheduledOnHourForIndex(2), theBulbItem.getScheduledOnMinuteForIndex(2));
            onTimeButton3.setText(buttonText3);
            buttonText3 = TimeFormatter.hourMinuteFormatFrom(application, theBulbItem.getScheduledOffHourForIndex(2), theBulbItem.getScheduledOffMinuteForIndex(2));
            offTimeButton3.setText(buttonText3);

            _displayRepeatInformation(R.id.btn_repeat_on_3);
            _displayRepeatInformation(R.id.btn_repeat_off_3);

            _displayScheduledOnEffect(2);
            _displayScheduledColor(2);


            onScheduleSwitch4.setChecked(theBulbItem.getScheduleOnEnableForIndex(3));
            offScheduleSwitch4.setChecked(theBulbItem.getScheduleOffEnableForIndex(3));

            String buttonText4 = TimeFormatter.hourMinuteFormatFrom(application, theBulbItem.getScheduledOnHourForIndex(3), theBulbItem.getScheduledOnMinuteForIndex(3));
            onTimeButton4.setText(buttonText4);
            buttonText4 = TimeFormatter.hourMinuteFormatFrom(application, theBulbItem.getScheduledOffHourForIndex(3), theBulbItem.getScheduledOffMinuteForIndex(3));
            offTimeButton4.setText(buttonText4);

            _displayRepeatInformation(R.id.btn_repeat_on_4);
            _displayRepeatInformation(R.id.btn_repeat_off_4);

            _displayScheduledOnEffect(3);
            _displayScheduledColor(3);

            // Passes each slot's on repeat-day array to UI.bindViewSetTag with that slot's button;
            // doSetRepeatDialog later preselects days from the button's tag when the tag is an
            // int[].
            for(int i = 0; i < btn_repeat_ons.length; i++) {
                int[] datas = theBulbItem.getScheduleOnRepeatDays(i);
                LOG.log(this.getClass(), "..on data " + Arrays.toString(datas));
                UI.bindViewSetTag(findViewById(btn_repeat_ons[i]), datas);
            }

            // Same for the off repeat buttons, paired by position in btn_repeat_offs.
            for(int i = 0; i < btn_repeat_offs.length; i++) {
                int[] datas = theBulbItem.getScheduleOffRepeatDays(i);
                LOG.log(this.getClass(), "..off data " + Arrays.toString(datas));
                UI.bindViewSetTag(findViewById(btn_repeat_offs[i]), datas);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Without a record there is nothing to update, so toggles are ignored.
        if (theBulbItem == null) return;
        // Only Switch views are registered with this listener, so the cast holds; the state is
        // read back from the view rather than from the callback argument.
        Switch view = (Switch)compoundButton;
        boolean checked = view.isChecked();

        // Each branch stores the new enable flag for its slot before sending, so the send sees the
        // updated flag.
        if (view.getId() == R.id.switch_time_on_1) {
            theBulbItem.enableScheduleOn(0, checked);
            updateBulbOnScheduleWithIndex(0, checked);
        }
        else if (view.getId() == R.id.switch_time_off_1) {
            theBulbItem.enableScheduleOff(0, checked);
            updateBulbOffScheduleWithIndex(0, checked);
        }
        else if (view.getId() == R.id.switch_time_on_2) {
            theBulbItem.enableScheduleOn(1, checked);
            updateBulbOnScheduleWithIndex(1, checked);
        }
        else if (view.getId() == R.id.switch_time_off_2) {
            theBulbItem.enableScheduleOff(1, checked);
            updateBulbOffScheduleWithIndex(1, checked);
        }
        else if (view.getId() == R.id.switch_time_on_3) {
            theBulbItem.enableScheduleOn(2, checked);
            updateBulbOnScheduleWithIndex(2, checked);
        }
        else if (view.getId() == R.id.switch_time_off_3) {
            theBulbItem.enableScheduleOff(2, checked);
            updateBulbOffScheduleWithIndex(2, checked);
        }
        else if (view.getId() == R.id.switch_time_on_4) {
            theBulbItem.enableScheduleOn(3, checked);
            updateBulbOnScheduleWithIndex(3, checked);
        }
        else if (view.getId() == R.id.switch_time_off_4) {
            theBulbItem.enableScheduleOff(3, checked);
            updateBulbOffScheduleWithIndex(3, checked);
        }

        // Saving here keeps the new flag stored even when updateBulbScheduleWithIndex refuses a
        // grouped bulb and skips its own save.
        BulbDataBase.updateBulbItem(this, theBulbItem);
    }

    @Override
    public void onClick(View view) {
        // This guard also protects doSetRepeatDialog, which reads theBulbItem before showing its
        // dialog.
        if (theBulbItem == null) return;
        // Time buttons and repeat buttons are tested in two separate chains; any one id matches at
        // most one branch across both.
        if (view.getId() == R.id.btn_time_on_1)
        {
            handleOnTime(0);
        }
        else if (view.getId() == R.id.btn_time_off_1)
        {
            handleOffTime(0);
        }
        else if (view.getId() == R.id.btn_time_on_2)
        {
            handleOnTime(1);
        }
        else if (view.getId() == R.id.btn_time_off_2)
        {
            handleOffTime(1);
        }
        else if (view.getId() == R.id.btn_time_on_3)
        {
            handleOnTime(2);
        }
        else if (view.getId() == R.id.btn_time_off_3)
        {
            handleOffTime(2);
        }
        else if (view.getId() == R.id.btn_time_on_4)
        {
            handleOnTime(3);
        }
        else if (view.getId() == R.id.btn_time_off_4)
        {
            handleOffTime(3);
        }

        // All eight repeat buttons take the same path; doSetRepeatDialog works out the slot and
        // the on/off side from the view id itself.
        if (view.getId() == R.id.btn_repeat_on_1)
        {
            doSetRepeatDialog(view);
        }
        else if (view.getId() == R.id.btn_repeat_on_2)
        {
            doSetRepeatDialog(view);
        }
        else if (view.getId() == R.id.btn_repeat_on_3)
        {
            doSetRepeatDialog(view);
        }
        else if (view.getId() == R.id.btn_repeat_on_4)
        {
            doSetRepeatDialog(view);
        }
        else if (view.getId() == R.id.btn_repeat_off_1)
        {
            doSetRepeatDialog(view);
        }
        else if (view.getId() == R.id.btn_repeat_off_2)
        {
            doSetRepeatDialog(view);
        }
        else if (view.getId() == R.id.btn_repeat_off_3)
        {
            doSetRepeatDialog(view);
        }
        else if (view.getId() == R.id.btn_repeat_off_4)
        {
            doSetRepeatDialog(view);
        }
    }

    /**
     * Shows a seven-day multi-choice dialog for one repeat button. On OK the chosen day indexes
     * become the button's tag and the matching slot's on or off repeat days, the label is
     * refreshed, the record is saved and the schedule is resent with the slot's current enable
     * flag. Cancel leaves everything unchanged.
     */
    private void doSetRepeatDialog(final View viewRepeat) {
        // Item positions 0 to 6 are the day numbers stored in the repeat arrays, so this order
        // must match the short names in _convertRepeatNumberToString.
        String[] weekArray = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // When getSelectedValues() returns null the dialog closes with no change.
                CharSequence[] values = getSelectedValues();

                if (values != null) {
                    int nId = viewRepeat.getId();

                    int scheduleOnIndex = -1;
                    int scheduleOffIndex = -1;

                    // Updating the tag makes the next opening of this dialog preselect the new
                    // choice.
                    viewRepeat.setTag(getSelectedIndexes());

                    // At most one of the two loops can match, since the on and off ids differ; the
                    // index of the side that does not match stays -1.
                    for(int i = 0; i < btn_repeat_ons.length; i++) {
                        if (nId == btn_repeat_ons[i]) {
                            scheduleOnIndex = i;
                            theBulbItem.setScheduleOnRepeatDays(i, getSelectedIndexes());
                            break;
                        }
                    }

                    for(int i = 0; i < btn_repeat_offs.length; i++) {
                        if (nId == btn_repeat_offs[i]) {
                            scheduleOffIndex = i;
                            theBulbItem.setScheduleOffRepeatDays(i, getSelectedIndexes());
                            break;
                        }
                    }

                    // The label is refreshed from the record, which was just updated, not from the
                    // dialog's values.
                    _displayRepeatInformation(nId);

                    // Saves through the dialog fragment's context before the BLE send below.
                    boolean result = BulbDataBase.updateBulbItem(fragment.getContext(), theBulbItem);

                    LOG.log(this.getClass(), "...nId  result " + result);

                    // The send reuses the slot's stored enable flag, so changing the days never
                    // turns the schedule on or off.
                    if (scheduleOnIndex >= 0) {
                        boolean isScheduleEnabled = theBulbItem.getScheduleOnEnableForIndex(scheduleOnIndex);
                        updateBulbOnScheduleWithIndex(scheduleOnIndex, isScheduleEnabled);
                    }

                    if (scheduleOffIndex >= 0) {
                        boolean isScheduleEnabled = theBulbItem.getScheduleOffEnableForIndex(scheduleOffIndex);
                        updateBulbOffScheduleWithIndex(scheduleOffIndex, isScheduleEnabled);
                    }
                }
                // The superclass callback runs whether or not a selection was returned.
                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        // Default preselection is slot 0's on days; it is replaced by the button's own tag
        // whenever that tag is an int[].
        int[] index = theBulbItem.getScheduleOnRepeatDays(0);

        if (viewRepeat != null && viewRepeat.getTag() != null)
        {
            if (viewRepeat.getTag() instanceof int[]) {
                index = (int[])viewRepeat.getTag();
            }
        }

        ((SimpleDialog.Builder)builder).multiChoiceItems(weekArray, index)
                .title(ArrayUtils.contains(btn_repeat_ons, viewRepeat.getId()) ? "REPEAT ON" : "REPEAT OFF")
                .positiveAction("OK")
                .negativeAction("CANCEL");
        // The builder is shown through a DialogFragment, and the positive and negative callbacks
        // receive that fragment.
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Joins short day names for a repeat label. Example: [0, 2, 6] gives "Mon, Wed, Sun", and an
     * empty array gives an empty string. Every entry must lie in 0..6, or the days lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private String _convertRepeatNumberToString(int[] repeatNums) {

        String result = "";

        String[] days =  {"Mon","Tue","Wed","Thu","Fri","Sat","Sun"};

        for(int i = 0; i < repeatNums.length; i++) {

            // The separator goes before each name except the first, so no trailing comma is
            // produced.
            if (i > 0) {
                result += ", ";
            }
            result += days[repeatNums[i]];
        }

        return result;
    }

    /**
     * Maps a repeat button id to its slot and side, then writes that slot's stored repeat days
     * into the matching label. An id outside the eight repeat buttons changes nothing.
     */
    private void _displayRepeatInformation(int nID) {
        if (nID == R.id.btn_repeat_on_1) {
            int[] repeatNums = theBulbItem.getScheduleOnRepeatDays(0);

            String repeatDays = _convertRepeatNumberToString(repeatNums);
            onScheduleRepeatTextView1.setText(repeatDays);
        }
        else if (nID == R.id.btn_repeat_on_2) {

            int[] repeatNums = theBulbItem.getScheduleOnRepeatDays(1);

            String repeatDays = _convertRepeatNumberToString(repeatNums);
            onScheduleRepeatTextView2.setText(repeatDays);
        }
        else if (nID == R.id.btn_repeat_on_3) {

            int[] repeatNums = theBulbItem.getScheduleOnRepeatDays(2);

            String repeatDays = _convertRepeatNumberToString(repeatNums);
            onScheduleRepeatTextView3.setText(repeatDays);
        }
        else if (nID == R.id.btn_repeat_on_4) {

            int[] repeatNums = theBulbItem.getScheduleOnRepeatDays(3);

            String repeatDays = _convertRepeatNumberToString(repeatNums);
            onScheduleRepeatTextView4.setText(repeatDays);
        }

        // A separate chain for the off buttons; an id matches at most one of the two chains.
        if (nID == R.id.btn_repeat_off_1) {
            int[] repeatNums = theBulbItem.getScheduleOffRepeatDays(0);

            String repeatDays = _convertRepeatNumberToString(repeatNums);
            offScheduleRepeatTextView1.setText(repeatDays);
        }
        else if (nID == R.id.btn_repeat_off_2) {

            int[] repeatNums = theBulbItem.getScheduleOffRepeatDays(1);

            String repeatDays = _convertRepeatNumberToString(repeatNums);
            offScheduleRepeatTextView2.setText(repeatDays);
        }
        else if (nID == R.id.btn_repeat_off_3) {

            int[] repeatNums = theBulbItem.getScheduleOffRepeatDays(2);

            String repeatDays = _convertRepeatNumberToString(repeatNums);
            offScheduleRepeatTextView3.setText(repeatDays);
        }
        else if (nID == R.id.btn_repeat_off_4) {

            int[] repeatNums = theBulbItem.getScheduleOffRepeatDays(3);

            String repeatDays = _convertRepeatNumberToString(repeatNums);
            offScheduleRepeatTextView4.setText(repeatDays);
        }
    }

    private void _displayScheduledOnEffect(int index) {
        // Effect codes are 0 none, 1 flashing and 2 brightening, the same values the radio
        // handlers store with setScheduledOnEffect. Any other code leaves all three buttons as
        // they are.
        int effect = theBulbItem.getScheduledOnEffect(index);


        // Only the matching button is checked here; the other two are not cleared.
        switch (index) {
            case 0: {
                if (effect == 0) {
                    UI.bindCompoundButtonCheck(findViewById(R.id.radio_schedule_none_1), true);
                }
                else if (effect == 1) {
                    UI.bindCompoundButtonCheck(findViewById(R.id.radio_schedule_flashing_1), true);
                }
                else if (effect == 2) {
                    UI.bindCompoundButtonCheck(findViewById(R.id.radio_schedule_brightening_1), true);
                }
            }
            break;

            case 1: {
                if (effect == 0) {
                    UI.bindCompoundButtonCheck(findViewById(R.id.radio_schedule_none_2), true);
                }
                else if (effect == 1) {
                    UI.bindCompoundButtonCheck(findViewById(R.id.radio_schedule_flashing_2), true);
                }
                else if (effect == 2) {
                    UI.bindCompoundButtonCheck(findViewById(R.id.radio_schedule_brightening_2), true);
                }
            }
            break;


            case 2: {
                if (effect == 0) {
                    UI.bindCompoundButtonCheck(findViewById(R.id.radio_schedule_none_3), true);
                }
                else if (effect == 1) {
                    UI.bindCompoundButtonCheck(findViewById(R.id.radio_schedule_flashing_3), true);
                }
                else if (effect == 2) {
                    UI.bindCompoundButtonCheck(findViewById(R.id.radio_schedule_brightening_3), true);
                }
            }
            break;

            case 3: {
                if (effect == 0) {
                    UI.bindCompoundButtonCheck(findViewById(R.id.radio_schedule_none_4), true);
                }
                else if (effect == 1) {
                    UI.bindCompoundButtonCheck(findViewById(R.id.radio_schedule_flashing_4), true);
                }
                else if (effect == 2) {
                    UI.bindCompoundButtonCheck(findViewById(R.id.radio_schedule_brightening_4), true);
                }
            }
            break;
        }
    }

    private void _displayScheduledColor(int index) {
        // The stored colour goes straight to setBackgroundColor, so it is a packed ARGB int. An
        // index outside 0..3 paints nothing.
        int color = theBulbItem.getScheduledOnColor(index);


        switch (index) {
            case 0: {
                findViewById(R.id.view_schedule_on_color_1).setBackgroundColor(color);
            }
            break;

            case 1: {
                findViewById(R.id.view_schedule_on_color_2).setBackgroundColor(color);
            }
            break;


            case 2: {
                findViewById(R.id.view_schedule_on_color_3).setBackgroundColor(color);
            }
            break;

            case 3: {
                findViewById(R.id.view_schedule_on_color_4).setBackgroundColor(color);
            }
            break;
        }
    }

    /**
     * Opens a time picker prefilled with the slot's stored on time. On OK the slot is stored with
     * its current enable flag and then sent with that flag, so a new time does not turn the
     * schedule on or off.
     */
    private void handleOnTime(final int index) {
        // Theme 0 selects the light time-picker style; any other value selects the default one.
        boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
        int themeId = isLightTheme ? R.style.Material_App_Dialog_TimePicker_Light : R.style.Material_App_Dialog_TimePicker;

        // The picker opens at the slot's stored on hour and minute.
        Dialog.Builder builder = new TimePickerDialog.Builder(themeId, theBulbItem.getScheduledOnHourForIndex(index), theBulbItem.getScheduledOnMinuteForIndex(index)){

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                Application application = getApplication();

                TimePickerDialog dialog = (TimePickerDialog)fragment.getDialog();

                int hour = dialog.getHour();
                int minute = dialog.getMinute();
                // The stored week day is written back unchanged alongside the new hour and minute.
                int week = theBulbItem.getWeekDay();

                theBulbItem.setScheduleOnInfoForIndex(index, theBulbItem.getScheduleOnEnableForIndex(index), week, hour, minute);

                // The button text is read back from the record after the store, not taken from the
                // picker.
                String buttonText = TimeFormatter.hourMinuteFormatFrom(application, theBulbItem.getScheduledOnHourForIndex(index), theBulbItem.getScheduledOnMinuteForIndex(index));

                // Index 0 and any value outside 1..3 fall to the default branch and relabel the
                // slot 0 button.
                switch (index) {
                    case 1:
                        onTimeButton2.setText(buttonText);
                        break;

                    case 2:
                        onTimeButton3.setText(buttonText);
                        break;

                    case 3:
                        onTimeButton4.setText(buttonText);
                        break;

                    default:
                        onTimeButton1.setText(buttonText);
                        break;
                }

                // Sent after the record and button are updated. This handler does not save the
                // record itself; the update path does that for groups and for permitted single
                // bulbs.
                updateBulbOnScheduleWithIndex(index, theBulbItem.getScheduleOnEnableForIndex(index));

                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

            // Only delegates to the library builder.
            @Override
            public TimePickerDialog.Builder hour(int hour) {
                return super.hour(hour);
            }

        };
        builder.positiveAction("OK")
                .negativeAction("CANCEL");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Mirror of handleOnTime for the off time: the picker opens at the stored off hour and minute,
     * the new time is stored with the slot's current off enable flag, the matching off button is
     * relabelled and the off schedule is sent.
     */
    private void handleOffTime(final int index) {
        boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
        int themeId = isLightTheme ? R.style.Material_App_Dialog_TimePicker_Light : R.style.Material_App_Dialog_TimePicker;
        Dialog.Builder builder = new TimePickerDialog.Builder(themeId, theBulbItem.getScheduledOffHourForIndex(index), theBulbItem.getScheduledOffMinuteForIndex(index)) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                Application application = getApplication();

                TimePickerDialog dialog = (TimePickerDialog)fragment.getDialog();
                int hour = dialog.getHour();
                int minute = dialog.getMinute();
                int week = theBulbItem.getWeekDay();

                theBulbItem.setScheduleOffInfoForIndex(index, theBulbItem.getScheduleOffEnableForIndex(index), week, hour, minute);

                String buttonText = TimeFormatter.hourMinuteFormatFrom(application, theBulbItem.getScheduledOffHourForIndex(index), theBulbItem.getScheduledOffMinuteForIndex(index));

                switch (index) {
                    case 1:
                        offTimeButton2.setText(buttonText);
                        break;

                    case 2:
                        offTimeButton3.setText(buttonText);
                        break;

                    case 3:
                        offTimeButton4.setText(buttonText);
                        break;

                    default:
                        offTimeButton1.setText(buttonText);
                        break;
                }

                // Here the superclass callback runs before the send, the reverse of handleOnTime.
                super.onPositiveActionClicked(fragment);


                updateBulbOffScheduleWithIndex(index, theBulbItem.getScheduleOffEnableForIndex(index));
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

        };
        builder.positiveAction("OK")
                .negativeAction("CANCEL");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Handles the three effect radio buttons of slot 0 and has the public void (View) signature
     * Android requires for methods named in a layout onClick attribute. All three buttons are
     * cleared and the clicked one rechecked, so exclusivity is kept by hand.
     */
    public void onRadioButtonClickedForSchedule1(View view) {
        if (theBulbItem == null) return;
        RadioButton r1 = findViewById(R.id.radio_schedule_flashing_1);
        RadioButton r2 = findViewById(R.id.radio_schedule_brightening_1);
        RadioButton r3 = findViewById(R.id.radio_schedule_none_1);

        r1.setChecked(false);
        r2.setChecked(false);
        r3.setChecked(false);

        if (view.getId() == R.id.radio_schedule_flashing_1) {
            // Arguments are slot, effect code and 0; the codes match those read in
            // _displayScheduledOnEffect.
            theBulbItem.setScheduledOnEffect(0, 1, 0);
            r1.setChecked(true);
        }
        else if (view.getId() == R.id.radio_schedule_brightening_1) {
            theBulbItem.setScheduledOnEffect(0, 2, 0);
            r2.setChecked(true);
        }
        else if (view.getId() == R.id.radio_schedule_none_1) {
            theBulbItem.setScheduledOnEffect(0, 0, 0);
            r3.setChecked(true);
        }

        boolean isScheduleEnabled = theBulbItem.getScheduleOnEnableForIndex(0);

        // The effect is sent only while this slot's on schedule is enabled; otherwise the change
        // stays in theBulbItem until something else saves it.
        if (isScheduleEnabled)
            updateBulbOnScheduleWithIndex(0, isScheduleEnabled);
    }

    /**
     * Same as onRadioButtonClickedForSchedule1 for slot 1, including sending only while that
     * slot's on schedule is enabled.
     */
    public void onRadioButtonClickedForSchedule2(View view) {
        if (theBulbItem == null) return;
        RadioButton r1 = findViewById(R.id.radio_schedule_flashing_2);
        RadioButton r2 = findViewById(R.id.radio_schedule_brightening_2);
        RadioButton r3 = findViewById(R.id.radio_schedule_none_2);

        r1.setChecked(false);
        r2.setChecked(false);
        r3.setChecked(false);

        if (view.getId() == R.id.radio_schedule_flashing_2) {
            theBulbItem.setScheduledOnEffect(1, 1, 0);
            r1.setChecked(true);
        }
        else if (view.getId() == R.id.radio_schedule_brightening_2) {
            theBulbItem.setScheduledOnEffect(1, 2, 0);
            r2.setChecked(true);
        }
        else if (view.getId() == R.id.radio_schedule_none_2) {
            theBulbItem.setScheduledOnEffect(1, 0, 0);
            r3.setChecked(true);
        }


        boolean isScheduleEnabled = theBulbItem.getScheduleOnEnableForIndex(1);

        if (isScheduleEnabled)
            updateBulbOnScheduleWithIndex(1, isScheduleEnabled);
    }


    /**
     * Same as the slot 0 handler for slot 2, except that the schedule is sent whatever the enable
     * flag holds.
     */
    public void onRadioButtonClickedForSchedule3(View view) {
        if (theBulbItem == null) return;
        RadioButton r1 = findViewById(R.id.radio_schedule_flashing_3);
        RadioButton r2 = findViewById(R.id.radio_schedule_brightening_3);
        RadioButton r3 = findViewById(R.id.radio_schedule_none_3);

        r1.setChecked(false);
        r2.setChecked(false);
        r3.setChecked(false);

        if (view.getId() == R.id.radio_schedule_flashing_3) {
            theBulbItem.setScheduledOnEffect(2, 1, 0);
            r1.setChecked(true);
        }
        else if (view.getId() == R.id.radio_schedule_brightening_3) {
            theBulbItem.setScheduledOnEffect(2, 2, 0);
            r2.setChecked(true);
        }
        else if (view.getId() == R.id.radio_schedule_none_3) {
            theBulbItem.setScheduledOnEffect(2, 0, 0);
            r3.setChecked(true);
        }

        // With the flag false and a nonzero index, updateBulbScheduleWithIndex still calls
        // updateBulbSchedule rather than cleanBulbSchedule.
        boolean isScheduleEnabled = theBulbItem.getScheduleOnEnableForIndex(2);
        updateBulbOnScheduleWithIndex(2, isScheduleEnabled);
    }

    /**
     * Same as onRadioButtonClickedForSchedule3, for slot 3.
     */
    public void onRadioButtonClickedForSchedule4(View view) {
        if (theBulbItem == null) return;
        RadioButton r1 = findViewById(R.id.radio_schedule_flashing_4);
        RadioButton r2 = findViewById(R.id.radio_schedule_brightening_4);
        RadioButton r3 = findViewById(R.id.radio_schedule_none_4);

        r1.setChecked(false);
        r2.setChecked(false);
        r3.setChecked(false);

        if (view.getId() == R.id.radio_schedule_flashing_4) {
            theBulbItem.setScheduledOnEffect(3, 1, 0);
            r1.setChecked(true);
        }
        else if (view.getId() == R.id.radio_schedule_brightening_4) {
            theBulbItem.setScheduledOnEffect(3, 2, 0);
            r2.setChecked(true);
        }
        else if (view.getId() == R.id.radio_schedule_none_4) {
            theBulbItem.setScheduledOnEffect(3, 0, 0);
            r3.setChecked(true);
        }

        boolean isScheduleEnabled = theBulbItem.getScheduleOnEnableForIndex(3);
        updateBulbOnScheduleWithIndex(3, isScheduleEnabled);
    }

    /**
     * Opens the colour picker for slot 0, preset with the slot's stored colour and brightness. The
     * slot index travels as userInfo and comes back in onColorPickerDialogPositiveClick; the
     * record changes only there.
     */
    public void onColorButtonClickedForIndex1(View view) {
        if (theBulbItem == null) return;

        int color = theBulbItem.getScheduledOnColor(0);
        int brightness = theBulbItem.getScheduledOnBrightness(0);

        ColorPickerDialogFrgment newFragment = new ColorPickerDialogFrgment();
        newFragment.setColor(color);
        newFragment.setBrightness(brightness);
        newFragment.setUserInfo(0);
        // All four colour handlers show the picker under the same fragment tag.
        newFragment.show(getSupportFragmentManager(),"ColorPickerDialogFragment");
    }

    /**
     * Same as onColorButtonClickedForIndex1, with slot index 1 as userInfo.
     */
    public void onColorButtonClickedForIndex2(View view) {
        if (theBulbItem == null) return;
        int color = theBulbItem.getScheduledOnColor(1);
        int brightness = theBulbItem.getScheduledOnBrightness(1);

        ColorPickerDialogFrgment newFragment = new ColorPickerDialogFrgment();
        newFragment.setColor(color);
        newFragment.setBrightness(brightness);
        newFragment.setUserInfo(1);
        newFragment.show(getSupportFragmentManager(),"ColorPickerDialogFragment");
    }

    /**
     * Same as onColorButtonClickedForIndex1, with slot index 2 as userInfo.
     */
    public void onColorButtonClickedForIndex3(View view) {
        if (theBulbItem == null) return;
        int color = theBulbItem.getScheduledOnColor(2);
        int brightness = theBulbItem.getScheduledOnBrightness(2);

        ColorPickerDialogFrgment newFragment = new ColorPickerDialogFrgment();
        newFragment.setColor(color);
        newFragment.setBrightness(brightness);
        newFragment.setUserInfo(2);
        newFragment.show(getSupportFragmentManager(),"ColorPickerDialogFragment");
    }


    /**
     * Same as onColorButtonClickedForIndex1, with slot index 3 as userInfo.
     */
    public void onColorButtonClickedForIndex4(View view) {
        if (theBulbItem == null) return;
        int color = theBulbItem.getScheduledOnColor(3);
        int brightness = theBulbItem.getScheduledOnBrightness(3);

        ColorPickerDialogFrgment newFragment = new ColorPickerDialogFrgment();
        newFragment.setColor(color);
        newFragment.setBrightness(brightness);
        newFragment.setUserInfo(3);
        newFragment.show(getSupportFragmentManager(),"ColorPickerDialogFragment");
    }

    /**
     * userInfo is the slot index set by the opener. There is no null check because the openers in
     * this class show the picker only after their theBulbItem guard. Colour and brightness are
     * stored, the swatch is repainted and the on schedule is sent with its current enable flag.
     */
    @Override
    public void onColorPickerDialogPositiveClick(android.support.v4.app.DialogFragment dialog, int selectedColor, int selectedBrightness, int userInfo) {
        int index = userInfo;

        theBulbItem.setScheduledOnColor(index, selectedColor);
        theBulbItem.setScheduledOnBrightness(index, selectedBrightness);

        _displayScheduledColor(index);

        boolean isScheduleEnabled = theBulbItem.getScheduleOnEnableForIndex(index);
        updateBulbOnScheduleWithIndex(index, isScheduleEnabled);
    }


    @Override
    public void onColorPickerDialogNegativeClick(android.support.v4.app.DialogFragment dialog) {

    }


    /**
     * Central save-and-send step. type is true for the on schedule and false for the off schedule,
     * as set by the two wrappers below. For slot 0 a disabled schedule is cleared on the bulb; for
     * slots 1 to 3 updateBulbSchedule is called whatever enableSchedule holds.
     */
    private void updateBulbScheduleWithIndex(int index, boolean enableSchedule, boolean type) {
        if (theBulbItem != null) {
            BLECentralForBulb BLECentral = BLECentralForBulb.getInstance(null);

            LOG.log(this.getClass(), "...buld is Grpoup " + theBulbItem.isGroup());
            LOG.log(this.getClass(), "...buld is getGroupUUID " + theBulbItem.getGroupUUID());
            LOG.log(this.getClass(), "...buld is getGroupUUID " + theBulbItem.getType());

            // A group record is sent to each child bulb instead of to itself; a single record must
            // first pass the group-membership check.
            if (theBulbItem.isGroup())
            {
                // schedule setting for group device

                BulbDataBase.updateBulbGroupWithChild(this, theBulbItem);

                // Children are found through UtilBulb; with an empty list only the group record is
                // saved.
                List<SingleBulb> bulbsInGroup = UtilBulb.FindBulbsInGroup(this, theBulbItem);

                for (SingleBulb childBulb : bulbsInGroup) {
                    // Kept aside so the child's service object can be set back on the merged copy
                    // after the JSON round trip.
                    GDAOService bulbType = childBulb.getDeviceNameService();

                    // merge the child's base fields over a copy of the group's schedule data
                    String childBuffer = new Gson().toJson(childBulb);
                    // The round trip through DBItem keeps only the fields DBItem declares, since
                    // Gson ignores JSON keys that have no matching field. baseData therefore holds
                    // just the child's DBItem fields.
                    DBItem dbItem = new Gson().fromJson(childBuffer, DBItem.class);
                    childBuffer = new Gson().toJson(dbItem);

                    LinkedTreeMap baseData = new Gson().fromJson(childBuffer, LinkedTreeMap.class);


                    // A full copy of the group record as a map of its JSON keys.
                    String buffer = new Gson().toJson(theBulbItem);
                    LinkedTreeMap dataCopy = new Gson().fromJson(buffer, LinkedTreeMap.class);

                    // On keys present in both maps the child's value wins; keys only in the group
                    // copy keep the group's values. Gson leaves null fields out by default, so a
                    // null child field does not blank the group's value.
                    dataCopy.putAll(baseData);

                    String resultData = new Gson().toJson(dataCopy);

                    // Parsed back into a SingleBulb, giving a per-child record that carries the
                    // group's remaining data.
                    SingleBulb childBulbCron = new Gson().fromJson(resultData, SingleBulb.class);

                    // These six values are set from the child again after the merge, so they
                    // always come from the child whatever the merged JSON held.
                    childBulbCron.setConnected(childBulb.isConnected());
                    childBulbCron.setGroupUUID(childBulb.getGroupUUID());
                    childBulbCron.setmDevice(childBulb.getmDevice());
                    childBulbCron.setmDeviceName(childBulb.getmDeviceName());
                    childBulbCron.setUuid(childBulb.getUUIDOrg());
                    childBulbCron.setDeviceNameService(bulbType);

                    // Each child is saved, has its time synced and then receives the schedule, in
                    // that order.
                    BulbDataBase.updateBulbItem(this, childBulbCron);

                    BLECentral.syncTime(this, childBulbCron);

                    // The same slot 0 clear-or-update rule as for single bulbs below.
                    if (index == 0) {
                        if (enableSchedule)
                            BLECentral.updateBulbSchedule(childBulbCron, index, type);
                        else
                            BLECentral.cleanBulbSchedule(childBulbCron, index, type);
                    }
                    else {
                        BLECentral.updateBulbSchedule(childBulbCron, index, type);
                    }

                    LOG.log(this.getClass(), "\t childBulb AFTER " + childBulb.getUuid() + "\t device=" + childBulb.getmDevice() + "\t" + childBulb.getGroupUUID());
                }
            }
            else {
                // A bulb that sits in a group is refused here with an alert, and then this method
                // neither sends nor saves anything.
                if (BulbAbsCheckScheduleGroupPolicePermit(theBulbItem)) {
                    // schedule setting for single bulb device

                    BLECentral.syncTime(this.getApplicationContext(), theBulbItem);

                    if (index == 0) {
                        if (enableSchedule)
                            BLECentral.updateBulbSchedule(theBulbItem, index, type);
                        else
                            BLECentral.cleanBulbSchedule(theBulbItem, index, type);
                    }
                    else {
                        BLECentral.updateBulbSchedule(theBulbItem, index, type);
                    }

                    // Saved after the send, using the same record that was sent.
                    BulbDataBase.updateBulbItem(this, theBulbItem);
                }

            }
        }
    }

    private void updateBulbOnScheduleWithIndex(int index, boolean enableSchedule) {
        // true selects the on schedule.
        updateBulbScheduleWithIndex(index, enableSchedule, true);
    }

    private void updateBulbOffScheduleWithIndex(int index, boolean enableSchedule) {
        // false selects the off schedule.
        updateBulbScheduleWithIndex(index, enableSchedule, false);
    }


    // A bulb that belongs to a group cannot have its own schedule
    public boolean BulbAbsCheckScheduleGroupPolicePermit(SingleBulb item) {
        // Only records of type BULB are checked; group records and other types pass. A non-empty
        // group UUID leads to the alert and the false result.
        if (item.getType() == BulbDataBase.TABLE.BULB) {
            if (item.getGroupUUID() != null && StringUtils.isNotEmpty(item.getGroupUUID())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String message = getString(R.string.bulb_schedule_setting_group_police);

                builder.setMessage(message);
                builder.setPositiveButton(getString(R.string.pop_button_close), null);
                builder.show();

                // The alert is shown without waiting for it; the caller acts on false at once.
                return false;
            }
        }
        return true;
    }
}
