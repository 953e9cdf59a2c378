/*
 * Backs the settings screen for one bulb by plugging single-device behaviour into
 * BulbSettingsRootFragment's hooks. Connection checks, writes and schedule commands go straight to
 * the fragment event listener for bulbRainbow or the given item, and a write is sent only while
 * the bulb reports connected. Deleting disconnects the bulb before removing its row, and saving
 * goes through BulbDataBase.addBulbSingleWithGroups. A bulb that belongs to a group is refused
 * schedule changes with an information dialog.
 */
package com.dradador.somorio.rainbow7;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dradador.service.data.GDAOService;
import com.dradador.somorio.rainbow7.data.BulbDataBase;
import com.dradador.somorio.rainbow7.data.SingleBulb;
import com.dradador.somorio.rainbow7.util.LOG;
import com.dradador.somorio.rainbow7.util.UI;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.rey.material.widget.TextView;

import org.apache.commons.lang3.StringUtils;

public class BulbSettingSingleFragment extends BulbSettingsRootFragment{


    public BulbSettingSingleFragment() {
    }

    /**
     * A null bulb or an empty device address gives false without asking the listener; otherwise
     * the listener's answer is returned.
     */
    @Override
    public boolean BULBConnectedSate(SingleBulb bulb) {

        return bulb != null && !StringUtils.isEmpty(bulb.getmDevice()) ? getBulbFragmentEventListener().OnBulbIsConnected(bulb) : false;
    }

    public static BulbSettingSingleFragment newInstance() {
        return new BulbSettingSingleFragment();
    }

    /**
     * param is the bulb's JSON under "paramBulb"; this class never reads the argument itself.
     */
    public static BulbSettingSingleFragment newInstance(String param) {
        BulbSettingSingleFragment fragment = new BulbSettingSingleFragment();
        Bundle args = new Bundle();

        args.putString("paramBulb", param);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Hides the group member count row, which only the group screen shows.
        UI.bindSetVisible(getActivity(), getView(), R.id.bulbSettingGroupCount, false);
        UI.bindText(getContext(), getView(), R.id.buttonBackSingleLists, getString(R.string.title_bulb_single));

        TextView bulbTypeTextView = getView().findViewById(R.id.bulbTypeInfoTextView);
        if(bulbTypeTextView != null) {

            // The service recorded when the bulb was found sets the label: GDAOService.Rainbow7
            // reads as second generation, and any other value, including none, as first.
            if(bulbRainbow.getDeviceNameService() == GDAOService.Rainbow7) {

                bulbTypeTextView.setText("(2nd generation)");
            } else {

                bulbTypeTextView.setText("(1st generation)");
            }
        }

    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }


    @Override
    public void onClick(View view) {


        super.onClick(view);
    }

    @Override
    public void BulbAbsDeleteDataBase() {

        // The listener is told to disconnect first, then the bulb's row is removed from the BULB
        // table.
        getBulbFragmentEventListener().OnBulbDisconnect(bulbRainbow);
        BulbDataBase.removeBulbItem(getActivity(), BulbDataBase.TABLE.BULB, bulbRainbow);
    }

    /**
     * Returns false when there is no listener or the bulb is not connected; nothing is kept to be
     * sent later in either case.
     */
    @Override
    public boolean BulbAbsWriteGatt() {
        if(getBulbFragmentEventListener() != null) {
            if(getBulbFragmentEventListener().OnBulbIsConnected(bulbRainbow)) {
                getBulbFragmentEventListener().OnBulbActionWrite(bulbRainbow);
                return true;
            } else return false;
        }
        return false;
    }

    /**
     * Only BULB rows with a non-empty group UUID are refused, with an information dialog and
     * false; group rows and ungrouped bulbs pass, so a grouped bulb's schedule is changed from the
     * group screen.
     */
    @Override
    public boolean BulbAbsCheckScheduleGroupPolicePermit(SingleBulb item) {
        // 그룹으로 되어 있는 스케쥴은 설정 안되게 한다.
        if (item.getType() == BulbDataBase.TABLE.BULB) {

            if (item.getGroupUUID() != null && StringUtils.isNotEmpty(item.getGroupUUID())) {

                // Theme index 0 is treated as the light theme when picking the dialog style.
                boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;

                SimpleDialog.Builder builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {

                };

                String message = getString(R.string.bulb_schedule_setting_group_police);

                builder
                        .message(message)
                        .title(getString(R.string.pop_title_info))
                        .negativeAction(getString(R.string.pop_button_close));
                // The dialog has only a close button and is shown without a tag.
                DialogFragment fragment = DialogFragment.newInstance(builder);
                fragment.show(getFragmentManager(), null);

                return false;

            } else
                return true;
        } else {

            return true;
        }

    }

    @Override
    public void BulbSaveDatabaseState() {

        // The save result is only logged; the user is not told if it fails.
        boolean saveResult = BulbDataBase.addBulbSingleWithGroups(getActivity(), bulbRainbow, false);

        LOG.log(getClass(), ".BulbSaveDatabaseState..벌즈 설정 저장 결과 " + saveResult);
    }

    /**
     * Acts on the item passed in rather than on bulbRainbow.
     */
    @Override
    public void BulbAbsWriteScheduleSet(SingleBulb item, boolean isPowerOn) {
        getBulbFragmentEventListener().OnBulbActionTimeSync(item);
        //시간 싱크 이후 일정 정보
        getBulbFragmentEventListener().OnBulbActionScheduleSet(item, isPowerOn);
    }

    @Override
    public void BulbAbsWriteScheduleClean(SingleBulb item, boolean isPowerOn) {
        // Time sync goes out before the schedule clean, the same order used for setting.
        getBulbFragmentEventListener().OnBulbActionTimeSync(item);
        getBulbFragmentEventListener().OnBulbActionScheduleClean(item, isPowerOn);
    }


}
