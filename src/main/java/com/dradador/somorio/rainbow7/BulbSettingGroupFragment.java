/*
 * Backs the settings screen for a bulb group; its members are looked up through
 * UtilBulb.FindBulbsInGroup on each use rather than cached. The group arrives as JSON under
 * "paramBulb" and is parsed into bulbRainbow in onCreate. The base class's hooks fan out to the
 * members: the group counts as connected if any member is, and writes and schedule commands go to
 * each member through the fragment event listener. Deleting the group also clears each member's
 * group UUID and saves it back. Tapping the count opens a member manager, which reports back
 * through BulbGroupChangeCount so the count is redone.
 */
package com.dradador.somorio.rainbow7;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.gson.Gson;
import com.dradador.somorio.rainbow7.data.BulbDataBase;
import com.dradador.somorio.rainbow7.data.SingleBulb;
import com.dradador.somorio.rainbow7.util.LOG;
import com.dradador.somorio.rainbow7.util.UI;
import com.dradador.somorio.rainbow7.util.UtilBulb;

import java.util.List;

public class BulbSettingGroupFragment extends BulbSettingsRootFragment implements BulbGroupManageFragment.OnBulbGroupChangeListener {


    public BulbSettingGroupFragment() {
    }

    /**
     * Stops at the first connected member: with members A (off), B (on), C it returns true after B
     * without asking C. A null bulb, no members or no listener give false.
     */
    @Override
    public  boolean BULBConnectedSate(SingleBulb bulb) {
        boolean bConnected = false;

        if(bulb != null) {

            List<SingleBulb> childList = UtilBulb.FindBulbsInGroup(getActivity(), bulb);
            for (SingleBulb item : childList) {
                if (getBulbFragmentEventListener() != null) {
                    bConnected = getBulbFragmentEventListener().OnBulbIsConnected(item);
                    if (bConnected) break;
                }
            }
        }
        return bConnected;
    }

    public static BulbSettingGroupFragment newInstance() {
        return new BulbSettingGroupFragment();
    }

    /**
     * param is the group's JSON; onCreate decodes it with Gson.
     */
    public static BulbSettingGroupFragment newInstance(String param) {
        BulbSettingGroupFragment fragment = new BulbSettingGroupFragment();
        Bundle args = new Bundle();
        args.putString("paramBulb", param);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // onViewCreated calls bulbRainbow.getName(), so the fragment needs to be built through
            // newInstance(String) with a non-null argument.
            mParam = getArguments().getString("paramBulb");
            LOG.log(getClass(), " mParam " + mParam);
            if(mParam != null) {
                bulbRainbow = new Gson().fromJson(mParam, SingleBulb.class);
            }
        }
    }

    boolean mAlreadyLoaded = false;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UI.bindText(getContext(), getView(), R.id.buttonBackSingleLists, getString(R.string.title_bulb_gorups));
        UI.bindText(getActivity(), getView(), R.id.bulbSettingName, getString(R.string.GROUPNAME));
        UI.bindText(getActivity(), getView(), R.id.textfield_et_label, bulbRainbow.getName());

        // Shows the member count row that the single-bulb screen hides; both the count text and
        // its row open the member manager.
        UI.bindSetVisible(getActivity(), getView(), R.id.bulbSettingGroupCount, true);
        UI.bindClick(getActivity(), getView(), R.id.bulbGroupChildCount, this);
        UI.bindClick(getActivity(), getView(), R.id.bulbGroupChildCountLayout, this);

        View bulbTypeTextView = getView().findViewById(R.id.bulbTypeInfoTextView);
        if(bulbTypeTextView != null) {
            // The generation label applies to single bulbs only, so it is hidden for groups.
            bulbTypeTextView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onPause() {

        LOG.log(getClass(), "...onPause....");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        LOG.log(getClass(), "...onResume....");

        // Recounts members each time the screen resumes, including on return from the member
        // manager; the 0 is used only when the lookup returns null.
        BulbGroupChangeCount(0);
    }

    @Override
    public void onClick(View view) {


        // Base handling runs first, then taps on the member count are handled here.
        super.onClick(view);

        if(view.getId() == R.id.bulbGroupChildCount
            || view.getId() == R.id.bulbGroupChildCountLayout) {
            String bulbString = new Gson().toJson(bulbRainbow);

            BulbGroupManageFragment fragment = BulbGroupManageFragment.newInstance(bulbString);
            fragment.setBulbGroupChangeListener(this);

            // Replaces the group tab container and adds the step to the back stack, so Back
            // returns to this screen and onResume recounts.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_tab_group, fragment).addToBackStack(null).commit();
        }
    }

    /**
     * Returns true whenever a listener exists, even with no members; with no listener nothing is
     * sent and false comes back.
     */
    @Override
    public boolean BulbAbsWriteGatt() {
        if(getBulbFragmentEventListener() != null) {
            List<SingleBulb> myGroupItems = getMyBulbGroupItems();
            for (SingleBulb item : myGroupItems) {
                LOG.log(getClass(), "그룹으로 에서 있는 벌브에 전문을 쏜다..." + item.getmDevice());
                // composeWrite is called once per member, so each member gets a payload freshly
                // built from the same group state.
                item.setData(bulbRainbow.composeWrite());
                // The object returned by bindDataToMember replaces the loop variable, and that
                // object is what gets written.
                item = bulbRainbow.bindDataToMember(item);
                getBulbFragmentEventListener().OnBulbActionWrite(item);
            }
            return true;
        } else return false;
    }

    private List<SingleBulb> getMyBulbGroupItems() {

        return UtilBulb.FindBulbsInGroup(getActivity(), bulbRainbow);
    }

    /**
     * Members are released only if the group row was removed: each gets a null group UUID and is
     * saved again through addBulbItem. If removal fails, members keep their group link.
     */
    @Override
    public void BulbAbsDeleteDataBase() {

        LOG.log(getClass(), " :::: doUIDeleteBulbs벌브그룹에서 삭제한다.");

        boolean result = BulbDataBase.removeBulbGroup(getActivity(), BulbDataBase.TABLE.GROUP, bulbRainbow);
        if(result) {
            for(SingleBulb member : UtilBulb.FindBulbsInGroup(getActivity(), bulbRainbow)) {

                member.setGroupUUID(null);
                BulbDataBase.addBulbItem(getActivity(), member);
            }
        }
    }

    @Override
    public void BulbSaveDatabaseState() {

        LOG.log(getClass(), ".doSaveBulbState 그룹의 데이타를 저장한다....");

        BulbDataBase.updateBulbGroupWithChild(getActivity(), bulbRainbow);
    }

    /**
     * Groups never block schedule editing; the single-bulb screen is where grouped bulbs are
     * refused.
     */
    @Override
    public boolean BulbAbsCheckScheduleGroupPolicePermit(SingleBulb item) {

        return true;
    }

    /**
     * The count argument is used only when the member lookup returns null; otherwise the current
     * member total is shown.
     */
    @Override
    public void BulbGroupChangeCount(int count) {

        List<SingleBulb> childes = getMyBulbGroupItems();
        count = childes != null ? childes.size() : count;
        UI.bindText(getActivity(), getView(), R.id.bulbGroupChildCount, String.format("%20d", count));

        LOG.log(getClass(), ">>>벌브추가에 벌브 추가했을 때 화면을 갱신한다" );
    }

    /**
     * The item argument is not used; each group member is targeted instead, one member at a time.
     */
    @Override
    public void BulbAbsWriteScheduleSet(SingleBulb item, boolean isPowerOn) {

        List<SingleBulb> childes = getMyBulbGroupItems();
        for(SingleBulb member : childes) {
            // 시간싱크
            getBulbFragmentEventListener().OnBulbActionTimeSync(member);
            // 스케쥴 설정
            getBulbFragmentEventListener().OnBulbActionScheduleSet(member, isPowerOn);
        }

    }

    /**
     * As with setting, the item argument is not used and each member gets its own time sync before
     * the clean command.
     */
    @Override
    public void BulbAbsWriteScheduleClean(SingleBulb item, boolean isPowerOn) {

        List<SingleBulb> childes = getMyBulbGroupItems();
        for(SingleBulb member : childes) {
            // 시간싱크
            getBulbFragmentEventListener().OnBulbActionTimeSync(member);
            // 스케쥴 클리어
            getBulbFragmentEventListener().OnBulbActionScheduleClean(member, isPowerOn);
        }
    }
}
