/*
 * Lists single bulbs from the database as cards, adding an all-power card at the top when more
 * than one bulb exists. BULBActionLoadInit rebuilds the cards with every bulb off and
 * disconnected. BULBActionLoadList rebuilds them asking the event listener for each bulb's
 * connection state and forcing power off for any bulb that is not connected. Changes go straight
 * to the listener for one bulb, and saves go through addBulbSingleWithGroups. Tapping a card that
 * has a device value opens the single-bulb settings screen with the stored record. The top-right
 * menu shows the scan dialog after removing any earlier one with the same tag.
 */
package com.dradador.somorio.rainbow7;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.peldavan.materialList.card.Card;
import com.peldavan.materialList.card.CardProvider;
import com.peldavan.materialList.card.action.ViewAction;
import com.google.gson.Gson;
import com.dradador.somorio.rainbow7.data.BulbDataBase;
import com.dradador.somorio.rainbow7.data.SingleBulb;
import com.dradador.somorio.rainbow7.util.LOG;
import com.dradador.somorio.rainbow7.util.UI;
import com.dradador.somorio.rainbow7.util.UtilBulb;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 모든 싱글 LED 리스트를 출력하는 Fragment
 *
 */
public class BulbListSingeFragment extends BulbListFragment {



    public static BulbListSingeFragment newInstance() {
        return new BulbListSingeFragment();
    }


    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UI.bindText(getContext(), getView(),R.id.topTitleBulbList, getString(R.string.title_bulb_single));
    }


    @Override
    public void onPause(){
        LOG.log(getClass(),">BulbListSingleFragment  onPause");
        super.onPause();
    }


    @Override
    public void onResume() {
        LOG.log(getClass(),">BulbListSingleFragment  onResume");
        super.onResume();



    }




    @Override
    public List<SingleBulb> BLUBgetBulbList() {
        // Returns single bulbs only; the all-power card reads the same list.
        return BulbDataBase.getAllBulbItems(getActivity());
    }

    @Override
    public  void BULBsendChangeToService(SingleBulb bulb){
        // Sends the bulb exactly as given; without a listener the change is dropped.
        if (getBulbFragmentEventListener()!=null)
                   getBulbFragmentEventListener().OnBulbActionWrite(bulb);
    }


    @Override
    public  void BULBTopRightMenu(View view){
        FragmentManager fragmentManager=getActivity().getSupportFragmentManager();
        // Removing an earlier scan fragment found under the class-name tag leaves one scan dialog
        // under that tag. A failed removal is only logged, and the new dialog is shown anyway.
        Fragment frag = fragmentManager.findFragmentByTag(BulbScanFragment.class.getSimpleName());
        if (frag !=null && frag instanceof BulbScanFragment ){
            try {
                fragmentManager.beginTransaction().remove(frag).commit();

            }catch (Exception e){
                e.printStackTrace();
            }}
        BulbScanFragment fragment=BulbScanFragment.newInstance();
        fragment.show(fragmentManager,BulbScanFragment.class.getSimpleName());
    }

    @Override
    public  void onClickBackButton(View view){


    }


    @Override
    public void  BULBUIgoToSettings(View view){
        SingleBulb bulbRainBow= (SingleBulb) view.getTag();
        // Cards without a device value open nothing. Otherwise the card's bulb is replaced by the
        // stored record with the same UUID, so settings start from the database state.
        if (StringUtils.isNotEmpty(bulbRainBow.getmDevice())) {
            bulbRainBow = BulbDataBase.findBulbItemByUUID(getContext(), bulbRainBow.getUuid());
            Gson gson = new Gson();
            String blubString = gson.toJson(bulbRainBow);
            LOG.log(getClass(), "..선택된 벌브..." + "blubString" + blubString);

            FragmentActivity activity = getActivity();
            FragmentManager fragmentManager = activity.getSupportFragmentManager();

            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Replacing the single tab container and adding to the back stack lets Back return to
            // this list.
            ft.replace(R.id.fragment_tab_single, BulbSettingSingleFragment.newInstance(blubString));
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    @Override
    protected boolean BULBConnectedSate(SingleBulb oBulb){
        boolean bConnection=false;
        // A bulb with an empty device value counts as not connected without asking the listener.
        // For any other bulb the listener must be attached.
        if (oBulb!=null&& !StringUtils.isEmpty(oBulb.getmDevice()))
                bConnection=getBulbFragmentEventListener().OnBulbIsConnected(oBulb);
        return bConnection;
    }



    /***
     * Check All Power ON/OFF  추가 싱글만 해당됨
     * @param items : List
     */
    @Override
    public void BULBActionShowPowerAllCtl(List<SingleBulb> items){
        if (mListView!=null) {
            // Needs two or more bulbs. With three bulbs the control is inserted at position 0,
            // above the three bulb cards; a single bulb gets no control.
            if (items != null && items.size() > 1) {
                // 전부 Power ON/OFF을 추가 함
                mListView.getAdapter().addAtStart(doCreateShortPower());
            }
        }
    }


    /**
     * @brief DB에 있는 List를 불러와출력함 싱글일때 동작 Power All Card도 추가함...
     *
     *
     */
    @Override
    public void BULBActionLoadInit(){
        if (mListView != null) {

            List<SingleBulb> items = BLUBgetBulbList();

            // Clearing first, and adding the all-power card only after the bulb cards, means each
            // rebuild ends with exactly one such card, at the top.
            mListView.getAdapter().clearAll();
            for (SingleBulb bulb : items) {
                bulb.setConnected(false);
                bulb.setPower(false);
                mListView.getAdapter().add(doCreateCard(bulb));
            }

            if (items != null && items.size() > 0) {
                mListView.scrollToPosition(0);
            }
            BULBActionShowPowerAllCtl(items);
        }
    }

    /***
     * DB에 있는 List를 불러와 List Adapter를 refresh 함
     */
    @Override
    public void BULBActionLoadList(View view){
        if (mListView != null) {
            List<SingleBulb> items = BLUBgetBulbList();

            mListView.getAdapter().clearAll();
            for (SingleBulb bulb : items) {
                UtilBulb.BULBLOG(getContext(), bulb, null);

                // Connection is refreshed only when a listener exists; otherwise the stored flag
                // stays.
                if (getBulbFragmentEventListener()!=null)
                                bulb.setConnected(BULBConnectedSate(bulb));

                // A bulb stored as on whose connection check returns false is shown disconnected
                // and off.
                if (!bulb.isConnected())
                    bulb.setPower(false);

                mListView.getAdapter().add(doCreateCard(bulb));

            }
            if (items != null && items.size() > 0) {
                mListView.scrollToPosition(0);
            }
            BULBActionShowPowerAllCtl(items);
        }
    }

    /**
     * DB에 추가여부 : boolean
     */
    @Override
    public boolean BULBActionSaveDatabase(SingleBulb bulb){
        // Returns the database call's result as whether the bulb was saved.
        return BulbDataBase.addBulbSingleWithGroups(getContext(), bulb, false);
    }





    /**
     * 모든 Led Bulb를 ON/OFF 하는 겔트롤 생성...
     */
    private Card doCreateShortPower() {
        // Builds a dark card whose checkbox reflects and controls the power of every stored bulb.
        CardProvider provider = new Card
                .Builder(getActivity())
                .withProvider(new CardProvider<>())
                .setLayout(R.layout.material_image_card)
                .addAction(R.id.checkBox,
                        new ViewAction(getActivity()) {
                            @Override
                            protected void onRender(@NonNull View view, @NonNull Card card) {
                                super.onRender(view, card);
                                if (view instanceof CompoundButton){
                                    CompoundButton powerAll=((CompoundButton) view);
                                    // The listener is detached while the box is synced to the
                                    // database, so that re-rendering does not fire the power-all
                                    // handler and resend commands.
                                    powerAll.setOnCheckedChangeListener(null);
                                    List<SingleBulb> items=BulbDataBase.getAllBulbItems(getActivity());
                                    // Checked when any stored bulb is on. For example, with stored
                                    // bulbs off, on and off, the box ends up checked.
                                    Boolean isON=false;
                                    for (SingleBulb bulb:items){
                                        if (bulb.getPower()){
                                            isON=true;
                                            break;
                                        }
                                    }
                                    if (isON!=powerAll.isChecked())
                                        powerAll.setChecked(isON);
                                    powerAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            // The stored list is re-read at toggle time. Each bulb
                                            // gets the new power state, is sent to the listener
                                            // and is then saved, and doBindUINotify refreshes the
                                            // screen after the loop.
                                            List<SingleBulb> items=BulbDataBase.getAllBulbItems(getActivity());
                                            for (SingleBulb bulb:items){

                                                bulb.setPower(isChecked);
                                                BULBsendChangeToService(bulb);
                                                BulbDataBase.addBulbItem(getActivity(), bulb);
                                            }
                                            doBindUINotify();
                                        }
                                    });
                                }
                            }
                        }
                )
                .setBackgroundResourceColor(R.color.background_material_dark);
        return provider.endConfig().build();
    }
}
