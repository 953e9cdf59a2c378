/*
 * Implements the shared settings screen for one bulb or bulb group. The bulb is held in
 * bulbRainbow: it is parsed from a JSON argument, then replaced by the stored row with the same
 * UUID, and every widget handler reads and changes that one object. Each edit goes through the
 * abstract hooks at the end of the class, which subclasses implement. BulbSaveDatabaseState
 * persists the bulb, BulbAbsWriteGatt and the schedule set/clean methods push it to the device,
 * and BulbAbsCheckScheduleGroupPolicePermit decides whether schedule changes are allowed.
 * doShowDetailSettingLayer reloads bulbRainbow from BulbDataBase and rebinds every widget. It runs
 * when the view is created, on resume, and on GATT broadcasts received between onResume and
 * onPause. Several handlers broadcast ACTION_UI_BULBCHANGE after saving, which this fragment's own
 * receiver picks up to reload and rebind.
 */
package com.dradador.somorio.rainbow7;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.dradador.service.data.GDAOService;
import com.dradador.somorio.colorpicker.ColorPicker;
import com.dradador.somorio.rainbow7.data.BulbDataBase;
import com.dradador.somorio.rainbow7.data.SingleBulb;
import com.dradador.somorio.rainbow7.frag.FragmentRoot;
import com.dradador.somorio.rainbow7.util.LOG;
import com.dradador.somorio.rainbow7.util.TimeFormatter;
import com.dradador.somorio.rainbow7.util.UI;
import com.dradador.somorio.rainbow7.util.UtilBulb;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.rey.material.app.TimePickerDialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;
import com.rey.material.widget.FloatingActionButton;
import com.rey.material.widget.Slider;
import com.rey.material.widget.Switch;
import com.triggertrap.seekarc.SeekArc;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class BulbSettingsRootFragment extends FragmentRoot implements
        View.OnClickListener, Switch.OnCheckedChangeListener,
        ColorPicker.OnClickColorPicker, Slider.OnPositionChangeListener,
        View.OnFocusChangeListener, View.OnKeyListener,
        View.OnLongClickListener, View.OnTouchListener {

    /**
     * Argument key under which callers store the bulb as JSON; onCreate reads it with this key.
     */
    final static public String ARG_PARAM = "paramBulb";
    /**
     * Raw JSON from the arguments, kept as received; after parsing, only its UUID is used, to look
     * up the stored row.
     */
    public String mParam;
    /**
     * The bulb every handler edits. It starts as an empty SingleBulb, so handlers have an object
     * even without an argument. Each reload in doShowDetailSettingLayer replaces it with a fresh
     * database copy, and the code checks that lookup for a null result.
     */
    SingleBulb bulbRainbow = new SingleBulb();
    /**
     * Labels for the repeat-day dialogs, Monday at index 0 through Sunday at index 6. The selected
     * indexes are stored on the bulb, so this order must match how the bulb's week arrays are
     * read. onCreate overwrites all seven with localized strings.
     */
    String[] weekArray = {"Monday", "Thesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    EditText textfield_et_label;
    ColorPicker colorPicker = null;
    /**
     * The five favorite-color buttons. Each button's tag holds its color int, and array position i
     * matches index i of bulbRainbow.getFavorites().
     */
    FloatingActionButton favoriteColors[] = new FloatingActionButton[5];
    ViewFlipper viewFlipper;
    Switch switches_power;
    Switch switchBlink;
    Switch switchesScheduleEnable;
    Switch switches_time_on;
    Switch switches_time_off;
    Slider brightness;
    Button dialog_bt_time_on;
    Button dialog_bt_time_off;
    Button button_bt_float_wave_week_on;
    Button button_bt_float_wave_week_off;

    /**
     * Only slot 1 is filled, with the check-mark icon set in onViewCreated. OnClickColor compares
     * each favorite button's icon state with it to find buttons marked by a long press.
     */
    private Drawable[] mDrawables = new Drawable[2];

    /**
     * Registered in onResume and unregistered in onPause, so these broadcasts reach the fragment
     * only while it is resumed.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            LOG.log(getClass(), "mGattUpdateReceiver...action " + action);
            if (BluetoothLeService.ACTION_DATA_BULBCHANGE.equals(action)) {
                String data = intent.getStringExtra(BluetoothLeService.EXTRA_DATA);
                byte[] data_byarr = intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA_BYARR);
                String gattID = intent.getStringExtra(BluetoothLeService.EXTRA_GATT_ID);

            } else if (BluetoothLeService.ACTION_BULB_DATABAE_REMOVE.equalsIgnoreCase(action) ||
                    BluetoothLeService.ACTION_BULB_ADDDATABASE.equalsIgnoreCase(action)) {

            } else if (BluetoothLeService.ACTION_GATT_CONNECTED.equalsIgnoreCase(action)) {
                // Acts only when the connected device id equals this bulb's device id, ignoring
                // case. It reloads that row by device id, sets its connected flag and stores it
                // back before rebinding, so the visibility check in doShowDetailSettingLayer sees
                // the bulb as connected.
                String deviceid = intent.getStringExtra(BluetoothLeService.EXTRA_GATT_ID);
                if (deviceid != null && StringUtils.equalsIgnoreCase(deviceid, bulbRainbow.getmDevice())) {
                    bulbRainbow = BulbDataBase.getBulbSingleItem(getContext(), deviceid);
                    bulbRainbow.setConnected(true);
                    BulbDataBase.addBulbItem(getContext(), bulbRainbow);
                    doShowDetailSettingLayer(deviceid);
                }
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equalsIgnoreCase(action)) {
                LOG.log(getClass(), "BulbSettingsRootFragment BULBCONFIG ACTION_GATT_DISCONNECTED");
                // Any device's disconnect leads to a reload and rebind. Whether the detail layout
                // stays visible then depends on the connected flag stored for this bulb.
                String deviceid = intent.getStringExtra(BluetoothLeService.EXTRA_GATT_ID);
                doShowDetailSettingLayer(deviceid);
            } else if (BluetoothLeService.ACTION_UI_BULBCHANGE.equalsIgnoreCase(action)) {
                LOG.log(getClass(), "BulbSettingsRootFragment BULBCONFIG ACTION_UI_BULBCHANGE");
                // Also sent by this fragment after its own edits, so while resumed each such edit
                // is followed by a reload from the database and a full rebind.
                doShowDetailSettingLayer(null);
            }
        }
    };

    /**
     * Bound in place of the schedule controls when a single bulb belongs to a group. The permit
     * check's result is discarded here; tapping a guarded control only runs whatever the subclass
     * does inside that check.
     */
    private View.OnClickListener onClickEventListenerGroupPermit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BulbAbsCheckScheduleGroupPolicePermit(bulbRainbow);
        }
    };

    /**
     * Opens the schedule editor with a "Group" or "Single" type and the bulb UUID as extras.
     * Groups open it directly; single bulbs open it only if the permit check returns true.
     */
    private View.OnClickListener onClickMoreSchedules = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bulbRainbow.isGroup() || BulbAbsCheckScheduleGroupPolicePermit(bulbRainbow)) {
                Intent intent = new Intent(getActivity(), ScheduleEditorActivity.class);
                String deviceUUID = bulbRainbow.getUuid();
                intent.putExtra("deviceType", bulbRainbow.isGroup() ? "Group" : "Single");
                intent.putExtra("deviceUUID", deviceUUID);
                startActivity(intent);
                LOG.log(getClass(), "onClickMoreSchedules()");
            }
        }
    };

    /**
     * Reloads bulbRainbow from the database by its UUID, decides whether the detail layout is
     * visible, then rebinds all widgets. A single bulb's layout is shown only when its stored
     * connected flag is set. A group's layout is shown only when at least one child is connected,
     * and stays hidden for a group with no children. The device id argument is not read; the
     * lookup always goes through the current bulb's UUID.
     */
    private void doShowDetailSettingLayer(String deviceid) {
        LOG.log(getClass(), "  doShowDetailSettingLayer " + bulbRainbow);
        LOG.log(getClass(), "  doShowDetailSettingLayer bulbRainbow connected " + (bulbRainbow != null && bulbRainbow.isConnected()));

        // Without a bulb (its row is gone since the last reload) or without a UUID, such as the
        // empty SingleBulb kept when no argument was given, nothing is reloaded or bound.
        if (bulbRainbow == null || bulbRainbow.getUuid() == null) {
            return;
        }
        // Re-reading here picks up changes saved anywhere else since the last bind, and it
        // discards any unsaved edits held on the old object.
        bulbRainbow = BulbDataBase.findBulbItemByUUID(getActivity(), bulbRainbow.getUuid());
        UtilBulb.BULBLOG(getContext(), bulbRainbow, null);
        if (bulbRainbow != null) {
            if (bulbRainbow.isGroup()) {
                List<SingleBulb> childs = UtilBulb.FindBulbsInGroup(getContext(), bulbRainbow);
                LOG.log(getClass(), "....::: childs.size() " + childs.size());
                if (childs.size() > 0) {
                    // A child's connected flag comes from the listener when one is attached;
                    // otherwise the stored value is used. The layout is hidden until a connected
                    // child is found, as for a single bulb that is not connected.
                    UI.bindSetVisible(getActivity(), getView(), R.id.bulbSettingDetailLayout, false);
                    for (SingleBulb child : childs) {
                        if(getBulbFragmentEventListener() != null) {
                            child.setConnected(getBulbFragmentEventListener().OnBulbIsConnected(child));
                        }
                        if (child.isConnected()) {
                            UI.bindSetVisible(getActivity(), getView(), R.id.bulbSettingDetailLayout, true);
                            break;
                        }
                    }
                } else {
                    UI.bindSetVisible(getActivity(), getView(), R.id.bulbSettingDetailLayout, false);
                }
            } else {
                UI.bindSetVisible(getActivity(), getView(), R.id.bulbSettingDetailLayout, bulbRainbow.isConnected());
            }
        }
        // Binding follows the visibility step whether or not the layout ends up shown, so hidden
        // widgets still hold the current values.
        bindUIFromBulb();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the placeholder day names with localized strings. The day dialogs can only open
        // after the view exists, so they always get these values.
        weekArray[0] = getString(R.string.Monday);
        weekArray[1] = getString(R.string.Tuesday);
        weekArray[2] = getString(R.string.Wednesday);
        weekArray[3] = getString(R.string.Thursday);
        weekArray[4] = getString(R.string.Friday);
        weekArray[5] = getString(R.string.Saturday);
        weekArray[6] = getString(R.string.Sunday);

        // The bulb parsed by Gson is used only for its UUID; the stored row then replaces it, so
        // the database wins over every other field in the argument. If no row matches, a new empty
        // SingleBulb with no UUID is used, and doShowDetailSettingLayer then returns early without
        // binding. Without arguments, the initial empty bulb is kept.
        if (getArguments() != null) {
            mParam = getArguments().getString(BulbSettingsRootFragment.ARG_PARAM);
            LOG.log(getClass(), " mParam " + mParam);
            if (mParam != null) {
                Gson gson = new Gson();
                bulbRainbow = gson.fromJson(mParam, SingleBulb.class);
                bulbRainbow = BulbDataBase.findBulbItemByUUID(getContext(), bulbRainbow.getUuid());
            }
            if (bulbRainbow == null) {
                bulbRainbow = new SingleBulb();
            }
        }
    }

    /**
     * Only inflates the layout; widgets are looked up and bound in onViewCreated, once getView()
     * returns this view.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bulb_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LOG.log(getClass(), " savedInstanceStae is " + savedInstanceState);
        // When state is being restored, the bulb set by onCreate is reloaded by UUID once more. A
        // bulb without a UUID is left as it is.
        if (savedInstanceState != null) {
            LOG.log(getClass(), " savedInstanceStae is not null");
            if (bulbRainbow.getUuid() != null) {
                bulbRainbow = BulbDataBase.findBulbItemByUUID(getContext(), bulbRainbow.getUuid());
            }
        }
        // Cached so OnClickColor can recognise the check icon that doChangeFabColor puts on a
        // favorite button.
        mDrawables[1] = getResources().getDrawable(R.drawable.ic_done_white_24dp);
        UI.bindClick(getContext(), getView(), R.id.buttonBackSingleLists, this);
        UI.bindClick(getContext(), getView(), R.id.buttonBackSingleListsBtn, this);
        UI.bindClick(getActivity(), getView(), R.id.dialog_bt_color_rainbow, this);
        UI.bindClick(getActivity(), getView(), R.id.dialog_bt_color_white, this);
        UI.bindClick(getActivity(), getView(), R.id.button_bt_raise_wave_color, this);
        UI.bindClick(getActivity(), getView(), R.id.button_bt_raise_wave_remove, this);

        // These lookups must come before doShowDetailSettingLayer below, because bindUIFromBulb
        // sets values on all of these fields.
        viewFlipper = getView().findViewById(R.id.viewFlipper);
        switchBlink = getView().findViewById(R.id.switches_blink);
        switches_power = getView().findViewById(R.id.switches_power);
        brightness = getView().findViewById(R.id.brightNess);
        colorPicker = getView().findViewById(R.id.colorPicker);
        switchesScheduleEnable = getView().findViewById(R.id.switchesScheduleEnable);
        switches_time_on = getView().findViewById(R.id.switches_time_on);
        switches_time_off = getView().findViewById(R.id.switches_time_off);
        textfield_et_label = getView().findViewById(R.id.textfield_et_label);
        dialog_bt_time_off = getView().findViewById(R.id.dialog_bt_time_off);
        dialog_bt_time_on = getView().findViewById(R.id.dialog_bt_time_on);
        button_bt_float_wave_week_off = getView().findViewById(R.id.button_bt_float_wave_week_off);
        button_bt_float_wave_week_on = getView().findViewById(R.id.button_bt_float_wave_week_on);
        // The arc only displays: it is drawn in white and disabled, so it takes no touch input.
        SeekArc circle_seek = getView().findViewById(R.id.seekArc);
        circle_seek.setProgressColor(Color.WHITE);
        circle_seek.setArcColor(Color.WHITE);
        circle_seek.setRoundedEdges(true);
        circle_seek.setEnabled(false);
        LOG.log(getClass(), "....onViewCreated.....");
        // Runs the first reload and bind; the label text and favorite buttons are filled after it,
        // from the reloaded bulb.
        doShowDetailSettingLayer(null);
        textfield_et_label.setText(bulbRainbow.getName());

        favoriteColors[0] = getView().findViewById(R.id.favoriteColor1);
        favoriteColors[1] = getView().findViewById(R.id.favoriteColor2);
        favoriteColors[2] = getView().findViewById(R.id.favoriteColor3);
        favoriteColors[3] = getView().findViewById(R.id.favoriteColor4);
        favoriteColors[4] = getView().findViewById(R.id.favoriteColor5);
        // A zero entry means no color is stored; it is replaced by the default at the same index.
        // For example, favorites {0, c1, c2, 0, c4} become {FABCOLORS[0], c1, c2, FABCOLORS[3],
        // c4}. setFavorites only updates the in-memory bulb; nothing here saves it, so the
        // defaults reach the database with the next BulbSaveDatabaseState.
        int[] favorites = bulbRainbow.getFavorites();
        int i = 0;
        for (int c : favorites) {
            // 저장된 색상이 없으면 미리 지정된 색상으로 선택되도록 한다.
            if (c == 0) {
                favorites[i] = SingleBulb.FABCOLORS[i];
            }
            i++;
        }
        bulbRainbow.setFavorites(favorites);

        i = 0;
        // Every button gets the same normal icon, which clears any check mark from a previous long
        // press. Its tag gets the color int that doClickFavoriteColor and OnClickColor read back.
        for (FloatingActionButton fab : favoriteColors) {
            fab.setOnLongClickListener(this);
            fab.setOnClickListener(this);
            fab.setIcon(getResources().getDrawable(R.drawable.bulb_color_choiced), true);
            fab.setBackgroundColor(favorites[i]);
            fab.setTag(favorites[i]);
            i++;
        }
    }

    /**
     * Pushes the stored bulb state into the widgets, then wires the listeners. The power, brightness
     * and schedule-enable listeners are detached first so restoring their state does not come back
     * through their callbacks as a GATT write.
     */
    public void bindUIFromBulb() {
        try {
            // Passed to TimeFormatter, which turns the stored hour and minute of each schedule
            // into the text on the time buttons.
            Application application = getActivity().getApplication();
            switches_power.setOnCheckedChangeListener(null);
            switches_power.setChecked(bulbRainbow.getPower());
            brightness.setOnPositionChangeListener(null);
            // The range is set before the value, so a stored brightness from 0 to 255 lands inside
            // the slider's range.
            brightness.setValueRange(0, 255, true);
            brightness.setValue(bulbRainbow.getBright(), true);
            colorPicker.setColor(bulbRainbow.getRGB());
            colorPicker.requestLayout();
            colorPicker.invalidate();

            switchesScheduleEnable.setOnCheckedChangeListener(null);
            switchesScheduleEnable.setChecked(bulbRainbow.isSchedulePowerOn());
            switches_time_on.setChecked(bulbRainbow.isSchedulePowerOn());
            dialog_bt_time_on.setText(TimeFormatter.hourMinuteFormatFrom(application,bulbRainbow.getSchedulePowerOnHour(), bulbRainbow.getSchedulePowerOnMinute()));

            switches_time_off.setChecked(bulbRainbow.isSchedulePowerOff());
            dialog_bt_time_off.setText(TimeFormatter.hourMinuteFormatFrom(application,bulbRainbow.getSchedulePowerOffHour(), bulbRainbow.getSchedulePowerOffMinute()));

            switchBlink.setChecked(bulbRainbow.isBlink());


            // Clears click listeners left by an earlier bind, including the group guard set below.
            // A bulb that has left its group then gets its normal click handlers and enabled
            // controls back, unless the group check below applies again.
            UI.bindClick(getContext(), getView(), R.id.switches_time_on, null);
            UI.bindClick(getContext(), getView(), R.id.switches_time_off, null);
            UI.bindClick(getContext(), getView(), R.id.layoutBulbSettingSchedulePowerOn, null);
            UI.bindClick(getContext(), getView(), R.id.layoutBulbSettingSchedulePowerOff, null);
            UI.bindClick(getActivity(), getView(), R.id.dialog_bt_time_off, this);
            UI.bindClick(getActivity(), getView(), R.id.dialog_bt_time_on, this);
            UI.bindClick(getActivity(), getView(), R.id.button_bt_float_wave_week_off, this);
            UI.bindClick(getActivity(), getView(), R.id.button_bt_float_wave_week_on, this);
            UI.bindClick(getActivity(), getView(), R.id.buttonMoreSchedules, onClickMoreSchedules);

            switches_time_on.setOnCheckedChangeListener(this);
            switches_time_off.setOnCheckedChangeListener(this);
            // 일단 Enable을 true로 해준다.
            switches_time_on.setEnabled(true);
            switches_time_off.setEnabled(true);
            dialog_bt_time_on.setEnabled(true);
            dialog_bt_time_off.setEnabled(true);
            button_bt_float_wave_week_on.setEnabled(true);
            button_bt_float_wave_week_off.setEnabled(true);

            // Brightness uses three listeners. Every position change writes to the device, lifting
            // the finger saves, and losing focus broadcasts a UI change, so a drag sends many
            // writes but saves once.
            brightness.setOnTouchListener(this);
            brightness.setOnPositionChangeListener(this);
            brightness.setOnFocusChangeListener(this);
            colorPicker.setOnClickColorPicker(this);
            switchBlink.setOnCheckedChangeListener(this);
            switches_power.setOnCheckedChangeListener(this);
            switchesScheduleEnable.setOnCheckedChangeListener(this);
            switches_time_on.setOnCheckedChangeListener(this);
            switches_time_off.setOnCheckedChangeListener(this);

            // The name is saved only when Enter is released (see onKey); focus changes are only
            // logged.
            textfield_et_label.setOnFocusChangeListener(this);
            textfield_et_label.setOnKeyListener(this);
            // 스케쥴 정책에 따라 그룹이 걸려 있을 경우 처리.
            if (!bulbRainbow.isGroup()) {
                if (bulbRainbow.getGroupUUID() != null && StringUtils.isNotEmpty(bulbRainbow.getGroupUUID())) {
                    // 부모가 발견되었고 이런 전구의 경우 schedule을 설정할 수 없으므로 가드를 쳐주어야 한다.
                    switches_time_on.setEnabled(false);
                    switches_time_off.setEnabled(false);
                    UI.bindClick(getContext(), getView(), R.id.switches_time_on, onClickEventListenerGroupPermit);
                    UI.bindClick(getContext(), getView(), R.id.switches_time_off, onClickEventListenerGroupPermit);
                    UI.bindClick(getContext(), getView(), R.id.layoutBulbSettingSchedulePowerOn, onClickEventListenerGroupPermit);
                    UI.bindClick(getContext(), getView(), R.id.layoutBulbSettingSchedulePowerOff, onClickEventListenerGroupPermit);
                    UI.bindClick(getActivity(), getView(), R.id.dialog_bt_time_off, onClickEventListenerGroupPermit);
                    UI.bindClick(getActivity(), getView(), R.id.dialog_bt_time_on, onClickEventListenerGroupPermit);
                    UI.bindClick(getActivity(), getView(), R.id.button_bt_float_wave_week_off, onClickEventListenerGroupPermit);
                    UI.bindClick(getActivity(), getView(), R.id.button_bt_float_wave_week_on, onClickEventListenerGroupPermit);
                }
                // RGBLightOne은 스케쥴 Enable 스위치만 보여준다.
                if (bulbRainbow.getDeviceNameService() == GDAOService.RGBLightOne) {
                    UI.bindViewVisible(this.getView().findViewById(R.id.layoutBulbSettingScheduleEnable), View.VISIBLE);
                    UI.bindViewVisible(this.getView().findViewById(R.id.switches_time_on), View.GONE);
                    UI.bindViewVisible(this.getView().findViewById(R.id.switches_time_off), View.GONE);
                    UI.bindViewVisible(this.getView().findViewById(R.id.buttonMoreSchedules), View.GONE);
                } else {
                    // Devices other than RGBLightOne use separate on/off time switches and the
                    // extra-schedules button instead of the single enable row.
                    UI.bindViewVisible(this.getView().findViewById(R.id.layoutBulbSettingScheduleEnable), View.GONE);
                    UI.bindViewVisible(this.getView().findViewById(R.id.switches_time_on), View.VISIBLE);
                    UI.bindViewVisible(this.getView().findViewById(R.id.switches_time_off), View.VISIBLE);
                    UI.bindViewVisible(this.getView().findViewById(R.id.buttonMoreSchedules), View.VISIBLE);
                }
            }

        } catch (Exception e) {
            // Any exception is logged and swallowed. A failure partway through leaves the later
            // widgets unset and their listeners unattached until the next bind.
            LOG.log(getClass(), "..err " + e.getMessage());
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        LOG.log(getClass(), "....onPause");
        // Pairs with the registration in onResume, so each register has one matching unregister.
        getActivity().unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.log(getClass(), "....onResume");
        getActivity().registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        // Rebinding on resume shows changes made while paused, for example in the schedule editor
        // opened from this screen.
        doShowDetailSettingLayer(null);
    }

    /**
     * Applies a favorite's stored color: the tag becomes the bulb's RGB, and the change is saved,
     * written to the device and broadcast. A button without a tag does nothing.
     */
    private void doClickFavoriteColor(View view) {
        if (view != null && view instanceof FloatingActionButton) {
            if (view.getTag() != null) {
                int tag = (Integer) view.getTag();
                bulbRainbow.setRGB(tag);
                colorPicker.setColor(bulbRainbow.getRGB());
                colorPicker.forceLayout();
                this.BulbSaveDatabaseState();
                BulbAbsWriteGatt();
                getContext().sendBroadcast(new Intent(BluetoothLeService.ACTION_UI_BULBCHANGE));
            }
        }
    }

    @Override
    public void onClick(View view) {
        DialogFragment fragment = null;
        Dialog.Builder builder = null;
        // Theme 0 is treated as the light theme, which picks the light dialog styles below.
        boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;

        if (view.getId() == R.id.favoriteColor1) {
            doClickFavoriteColor(view);
        } else if (view.getId() == R.id.favoriteColor2) {
            doClickFavoriteColor(view);
        } else if (view.getId() == R.id.favoriteColor3) {
            doClickFavoriteColor(view);
        } else if (view.getId() == R.id.favoriteColor4) {
            doClickFavoriteColor(view);
        } else if (view.getId() == R.id.favoriteColor5) {
            doClickFavoriteColor(view);
        } else if (view.getId() == R.id.buttonBackSingleLists
                || view.getId() == R.id.buttonBackSingleListsBtn) {
            getActivity().onBackPressed();
        } else if (view.getId() == R.id.dialog_bt_color_rainbow) {
            // The rainbow button only switches to flipper child 0. The white button also sets,
            // saves and writes white before showing child 1.
            viewFlipper.setDisplayedChild(0);
        } else if (view.getId() == R.id.dialog_bt_color_white) {
            colorPicker.setColor(Color.WHITE);
            bulbRainbow.setRGB(Color.WHITE);
            this.BulbSaveDatabaseState();
            BulbAbsWriteGatt();
            viewFlipper.setDisplayedChild(1);
        } else if (view.getId() == R.id.button_bt_raise_wave_remove) {
            doBulbDeleteAsk(bulbRainbow);
        } else if (view.getId() == R.id.dialog_bt_time_on) {
            // The picker opens at the stored on-time. On OK, the picked time is stored together
            // with the switch's current state and the bulb's weekday, and the label is refreshed.
            // The bulb is then saved before doScheduleONAction runs with the bulb's on-schedule
            // flag.
            builder = new TimePickerDialog.Builder(isLightTheme ? R.style.Material_App_Dialog_TimePicker_Light : R.style.Material_App_Dialog_TimePicker, bulbRainbow.getSchedulePowerOnHour(), bulbRainbow.getSchedulePowerOnMinute()) {
                @Override
                public void onPositiveActionClicked(com.rey.material.app.DialogFragment fragment) {
                    TimePickerDialog dialog = (TimePickerDialog) fragment.getDialog();
                    bulbRainbow.setScheduledOnInfo(switches_time_on.isChecked(), bulbRainbow.getWeekDay(), dialog.getHour(), dialog.getMinute());
                    Application application = getActivity().getApplication();
                    dialog_bt_time_on.setText(TimeFormatter.hourMinuteFormatFrom(application,bulbRainbow.getSchedulePowerOnHour(), bulbRainbow.getSchedulePowerOnMinute()));
                    BulbSaveDatabaseState();
                    doScheduleONAction(bulbRainbow.isSchedulePowerOn());
                    super.onPositiveActionClicked(fragment);
                }

                @Override
                public void onNegativeActionClicked(com.rey.material.app.DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }

                @Override
                public TimePickerDialog.Builder hour(int hour) {
                    return super.hour(hour);
                }
            };
            builder.positiveAction("OK").negativeAction("CANCEL");
        } else if (view.getId() == R.id.dialog_bt_time_off) {
            // Mirrors the on-time dialog for the off schedule, ending in doScheduleOffAction.
            builder = new TimePickerDialog.Builder(isLightTheme ? R.style.Material_App_Dialog_TimePicker_Light : R.style.Material_App_Dialog_TimePicker, bulbRainbow.getSchedulePowerOffHour(), bulbRainbow.getSchedulePowerOffMinute()) {
                @Override
                public void onPositiveActionClicked(com.rey.material.app.DialogFragment fragment) {
                    TimePickerDialog dialog = (TimePickerDialog) fragment.getDialog();
                    bulbRainbow.setScheduledOffInfo(switches_time_off.isChecked(), bulbRainbow.getWeekDay(), dialog.getHour(), dialog.getMinute());
                    Application application = getActivity().getApplication();
                    dialog_bt_time_off.setText(TimeFormatter.hourMinuteFormatFrom(application,bulbRainbow.getSchedulePowerOffHour(), bulbRainbow.getSchedulePowerOffMinute()));
                    BulbSaveDatabaseState();
                    doScheduleOffAction(bulbRainbow.isSchedulePowerOff());
                    super.onPositiveActionClicked(fragment);
                }
                @Override
                public void onNegativeActionClicked(com.rey.material.app.DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }
            };
            builder.positiveAction("OK").negativeAction("CANCEL");
        } else if (view.getId() == R.id.button_bt_float_wave_week_on) {
            // 스케쥴 정책에 따라 그룹이 걸려 있을 경우 처리.
            if (!BulbAbsCheckScheduleGroupPolicePermit(bulbRainbow)) {
                return;
            }
            // Pre-checks the days from getScheduleOnChekced, by index into weekArray. On OK, the
            // selected indexes replace the stored set and are saved. The schedule is rewritten
            // only while the on schedule is enabled; the values loop only builds a log line.
            builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
                @Override
                public void onPositiveActionClicked(com.rey.material.app.DialogFragment fragment) {
                    LOG.log(getClass(), "...getSelectedIndexes() " + Arrays.toString(getSelectedIndexes()));
                    CharSequence[] values = getSelectedValues();
                    if (values != null) {
                        StringBuffer sb = new StringBuffer();
                        sb.append("You have selected ");
                        for (int i = 0; i < values.length; i++)
                            sb.append(values[i]).append(i == values.length - 1 ? "." : ", ");
                        LOG.log(getClass(), ".....select value " + sb.toString());
                    }
                    bulbRainbow.setScheduleOnChekced(getSelectedIndexes());
                    BulbSaveDatabaseState();
                    // on 정책에 따라서 재부여한다.
                    if (bulbRainbow.isSchedulePowerOn()) {
                        doScheduleONAction(true);
                    }
                    super.onPositiveActionClicked(fragment);
                }
                @Override
                public void onNegativeActionClicked(com.rey.material.app.DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }
            };
            ((SimpleDialog.Builder) builder).multiChoiceItems(weekArray, bulbRainbow.getScheduleOnChekced()).title(getString(R.string.RepeatOn)).positiveAction(getString(R.string.OK)).negativeAction(getString(R.string.cancel));

            if (bulbRainbow.getScheduleOnChekced() != null)
                LOG.log(getClass(), " bulbRainbow.getScheduleOnChekced() " + ArrayUtils.toString(bulbRainbow.getScheduleOnChekced()));
        } else if (view.getId() == R.id.button_bt_float_wave_week_off) {
            // 스케쥴 정책에 따라 그룹이 걸려 있을 경우 처리.
            if (!BulbAbsCheckScheduleGroupPolicePermit(bulbRainbow)) {
                return;
            }
            // Mirrors the repeat-on dialog for the off days. The off schedule is rewritten only
            // while it is enabled.
            builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
                @Override
                public void onPositiveActionClicked(com.rey.material.app.DialogFragment fragment) {
                    CharSequence[] values = getSelectedValues();
                    if (values != null) {
                        StringBuffer sb = new StringBuffer();
                        sb.append("You have selected ");
                        for (int i = 0; i < values.length; i++)
                            sb.append(values[i]).append(i == values.length - 1 ? "." : ", ");
                        LOG.log(getClass(), ".....select value " + sb.toString());
                    }
                    LOG.log(getClass(), "...getSelectedIndexes() " + Arrays.toString(getSelectedIndexes()));
                    bulbRainbow.setScheduleOffChecked(getSelectedIndexes());
                    BulbSaveDatabaseState();
                    // off 정책에 따라서 재부여한다.
                    if (bulbRainbow.isSchedulePowerOff()) {
                        doScheduleOffAction(bulbRainbow.isSchedulePowerOff());
                    }
                    super.onPositiveActionClicked(fragment);
                }
                @Override
                public void onNegativeActionClicked(com.rey.material.app.DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }
            };
            ((SimpleDialog.Builder) builder)
                    .multiChoiceItems(weekArray, bulbRainbow.getScheduleOffChecked())
                    .title("REPEAT OFF")
                    .positiveAction("OK")
                    .negativeAction("CANCEL");

        }
        // Only the time and day branches create a builder; every other click ends here without a
        // dialog.
        if (builder != null) {
            fragment = DialogFragment.newInstance(builder);
            fragment.show(getFragmentManager(), null);
        }
    }

    /**
     * Does nothing unless the permit check passes and an event listener is attached. Otherwise it
     * sets the off flag and schedule info, saves, and then writes or clears the off schedule
     * (isPowerOn false) depending on enabled. Unlike the on path, it sends no time sync.
     */
    private void doScheduleOffAction(boolean enabled) {
        if (BulbAbsCheckScheduleGroupPolicePermit(bulbRainbow)) {
            if (getBulbFragmentEventListener() != null) {
                LOG.log(getClass(), ".\ud604\uc7ac\uc2dc\uac04..\uc2dc\uac04\uc744 rainbow\uc5d0 \ubcf4\ub0b8\ub2e4");
                bulbRainbow.setSchedulePowerOff(enabled);
                bulbRainbow.setScheduledOffInfo(enabled, -1, -1, -1);
                BulbSaveDatabaseState();
                if (enabled) {
                    BulbAbsWriteScheduleSet(bulbRainbow, false);
                } else {
                    BulbAbsWriteScheduleClean(bulbRainbow, false);
                }
            }
        }
    }

    /**
     * Same gating as the off path. It first asks the listener to sync the current time to the
     * bulb, then updates the flag and info, saves, and writes or clears the on schedule.
     */
    private void doScheduleONAction(boolean enabled) {
        if (BulbAbsCheckScheduleGroupPolicePermit(bulbRainbow)) {
            if (getBulbFragmentEventListener() != null) {
                LOG.log(getClass(), ".\ud604\uc7ac\uc2dc\uac04..\uc2dc\uac04\uc744 rainbow\uc5d0 \ubcf4\ub0b8\ub2e4");
                getBulbFragmentEventListener().OnBulbActionTimeSync(bulbRainbow);
                bulbRainbow.setSchedulePowerOn(enabled);
                bulbRainbow.setScheduledOnInfo(enabled, -1, -1, -1);
                BulbSaveDatabaseState();
                if (enabled) {
                    BulbAbsWriteScheduleSet(bulbRainbow, true);
                } else {
                    BulbAbsWriteScheduleClean(bulbRainbow, true);
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(Switch view, boolean checked) {
        // The connection state is read once and used for both the blink and the power branches.
        boolean isConnect = BULBConnectedSate(bulbRainbow);
        if (view.getId() == R.id.switchesScheduleEnable) { // Scheduled의 Enable 설정. 상위 설정이므로 time on off까지 설정해야 한다.
            // The enable switch writes both schedules directly. The two time switches are then
            // only set to match it.
            doScheduleONAction(checked);
            doScheduleOffAction(checked);

            switches_time_on.setChecked(checked);
            switches_time_off.setChecked(checked);
        } else if (view.getId() == R.id.switches_time_on) {  // 현재시간 제조사에 기본전달 후, ON 설정.
            // This guard skips the write when the switch is set to the state the bulb already
            // holds, as bindUIFromBulb and the enable switch do.
            if (checked != bulbRainbow.isSchedulePowerOn())
                doScheduleONAction(checked);
        } else if (view.getId() == R.id.switches_time_off) { // OFF 설정.
            if (checked != bulbRainbow.isSchedulePowerOff()) {
                doScheduleOffAction(checked);
            }
        } else if (view.getId() == R.id.switches_blink) {
            // Blink is saved either way, but written to the device only while connected.
            bulbRainbow.setBlink(checked);
            if (isConnect) {
                BulbAbsWriteGatt();
            }
            BulbSaveDatabaseState();
            getContext().sendBroadcast(new Intent(BluetoothLeService.ACTION_UI_BULBCHANGE));
        } else if (view.getId() == R.id.switches_power) {
            // When not connected, the power flag is forced back to false before saving. Turning
            // power on while disconnected stores off; the switch stays checked until the broadcast
            // below causes a reload and rebind, which unchecks it.
            bulbRainbow.setPower(checked);
            if (isConnect) {
                BulbAbsWriteGatt();
            } else {
                // 끊겼으나 boolean마저 TRUE로 되었을경우 재설정.
                if (bulbRainbow.getPower()) {
                    bulbRainbow.setPower(false);
                }
            }
            BulbSaveDatabaseState();
            getContext().sendBroadcast(new Intent(BluetoothLeService.ACTION_UI_BULBCHANGE));
        }
    }

    @Override
    public void OnClickColor(View view) {
        // The picked color becomes the bulb's RGB. For a group, each child SingleBulb found for it
        // also gets the color on its object.
        int color = colorPicker.getColor();
        LOG.log(getClass(), ">>color " + color + "\t  R G B" + String.format("%2x %2X %2x", Color.red(color), Color.green(color), Color.blue(color)));
        bulbRainbow.setRGB(color);
        if (bulbRainbow.isGroup()) {
            List<SingleBulb> childs = UtilBulb.FindBulbsInGroup(getContext(), bulbRainbow);
            for (SingleBulb child : childs) {
                child.setRGB(color);
            }
        }
        /* 선택 표시된 Fav아이템에 해당 색을 넣어준다. */
        try {
            // A favorite button with the check icon, set by a long press, takes the new color and
            // gets its normal icon back. Then every button's tag is copied into favorites at the
            // same index. For example, after a long press on the third button, picking color c
            // gives favorites[2] = c.
            int favoriteIndex = 0;
            for (FloatingActionButton fab : favoriteColors) {
                if (fab.getTag() != null && fab.getIcon().getConstantState().equals(mDrawables[1].getConstantState())) {
                    LOG.log(getClass(), ">>>>COLOR");
                    fab.setTag(color);
                    fab.setBackgroundColor(color);
                    fab.setIcon(getResources().getDrawable(R.drawable.bulb_color_choiced), true);
                }
                bulbRainbow.getFavorites()[favoriteIndex] = (Integer) fab.getTag();
                ++favoriteIndex;
            }
        } catch (Exception e) {

        }
        // The save, write and broadcast run even if updating the favorites failed.
        BulbSaveDatabaseState();
        BulbAbsWriteGatt();
        getContext().sendBroadcast(new Intent(BluetoothLeService.ACTION_UI_BULBCHANGE));
    }

    @Override
    public void onPositionChanged(Slider view, boolean fromUser, float oldPos,
                                  float newPos, int oldValue, int newValue) {
        // Each slider step updates and writes brightness without saving. onTouch saves when the
        // finger lifts.
        bulbRainbow.setBright(newValue);
        BulbAbsWriteGatt();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the slider handle the touch as well, so dragging still works.
        if (v.getId() == R.id.brightNess) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    BulbSaveDatabaseState();
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        LOG.log(getClass(), " >>onFocusChange hasFocus " + hasFocus);
        // When the slider loses focus, the UI-change broadcast causes a reload and rebind.
        if (v.getId() == R.id.brightNess) {
            if (!hasFocus) {
                getContext().sendBroadcast(new Intent(BluetoothLeService.ACTION_UI_BULBCHANGE));
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // If the event is a key-up event on the "enter" button
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
            String bulbName = textfield_et_label.getText().toString();
            LOG.log(getClass(), ".....bulgname " + bulbName);
            // An empty name is ignored and the old name kept. Both paths return false, so the
            // field still handles the key itself.
            if (StringUtils.isNotEmpty(bulbName)) {
                bulbRainbow.setName(bulbName);
                BulbSaveDatabaseState();
                textfield_et_label.dismissDropDown();
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press only marks the button; the color is assigned on the next OnClickColor.
        if (v.getId() == R.id.favoriteColor1) {
            doChangeFabColor(0, v.getId());
        } else if (v.getId() == R.id.favoriteColor2) {
            doChangeFabColor(1, v.getId());
        } else if (v.getId() == R.id.favoriteColor3) {
            doChangeFabColor(2, v.getId());
        } else if (v.getId() == R.id.favoriteColor4) {
            doChangeFabColor(3, v.getId());
        } else if (v.getId() == R.id.favoriteColor5) {
            doChangeFabColor(4, v.getId());
        }
        // Returning true consumes the long press, so the click does not also run when the finger
        // lifts.
        return true;
    }

    /**
     * Marks a favorite button for replacement with a black background and the check icon, and
     * flips to child 0, the page the rainbow button shows. Several buttons can be marked at once;
     * marks clear when a color is picked or the buttons are set up again in onViewCreated.
     */
    private void doChangeFabColor(int index, int nid) {
        if (index <= favoriteColors.length) {
            favoriteColors[index].setBackgroundColor(Color.BLACK);
            favoriteColors[index].setIcon(getResources().getDrawable(R.drawable.ic_done_white_24dp), true);
            if (viewFlipper != null) {
                viewFlipper.setDisplayedChild(0);
            }
        }
    }

    /**
     * Asks for confirmation, with a message chosen by whether the item's type is GROUP. On Yes,
     * the subclass deletes the bulb, the dialog is dismissed and the activity goes back.
     */
    private void doBulbDeleteAsk(final SingleBulb item) {
        boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
        Dialog.Builder builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(com.rey.material.app.DialogFragment fragment) {
                BulbAbsDeleteDataBase();
                fragment.dismiss();
                getActivity().onBackPressed();
                super.onPositiveActionClicked(fragment);
            }
            @Override
            public void onNegativeActionClicked(com.rey.material.app.DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        String s = (item.getType() == BulbDataBase.TABLE.GROUP) ? getString(R.string.bulb_setting_delete_ask_group) : getString(R.string.bulb_setting_delete_ask_single);
        ((SimpleDialog.Builder) builder).message(s).title("Warning").positiveAction("Yes").negativeAction("Cancel");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getFragmentManager(), null);
    }

    /**
     * Writes the current bulb state to the device; no caller in this class uses the returned
     * value.
     */
    public abstract boolean    BulbAbsWriteGatt();
    /**
     * Persists bulbRainbow. Handlers call it after each change they want kept, and
     * doShowDetailSettingLayer later reloads what it stored.
     */
    public abstract void       BulbSaveDatabaseState();
    /**
     * Connection state for a bulb; onCheckedChanged uses it to decide whether blink and power are
     * written to the device.
     */
    public abstract boolean    BULBConnectedSate(final SingleBulb bulb);
    /**
     * Writes the on schedule (isPowerOn true) or off schedule (false) from the bulb's stored
     * schedule fields.
     */
    public abstract void       BulbAbsWriteScheduleSet(final SingleBulb bulb, boolean isPowerOn);
    /**
     * Clears the on schedule (isPowerOn true) or off schedule (false) on the device.
     */
    public abstract void       BulbAbsWriteScheduleClean(final SingleBulb bulb, boolean isPowerOn);
    /**
     * Gate for schedule changes; a false result stops the day dialogs, the schedule writes and,
     * for single bulbs, the schedule editor.
     */
    public abstract boolean    BulbAbsCheckScheduleGroupPolicePermit(final SingleBulb bulb);
    /**
     * Removes the current bulb; doBulbDeleteAsk calls it only after the user confirms.
     */
    public abstract void       BulbAbsDeleteDataBase();
}
