/*
 * Lists group records from the database as cards and routes each edit on a group to the bulbs that
 * belong to it. It fills in the BulbListFragment hooks. BLUBgetBulbList supplies the groups.
 * BULBActionLoadInit rebuilds the cards with every group reset to off and disconnected.
 * BULBActionLoadList swaps each card's tag for the stored record with the same UUID, so existing
 * cards pick up saved changes. A group counts as connected when any member reports connected
 * through the event listener, and a change is written only to connected members. The top-right
 * menu opens a name dialog that stores a new group and appends its card, and tapping a card opens
 * the group settings screen.
 */
package com.dradador.somorio.rainbow7;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldavan.materialList.card.Card;
import com.peldavan.materialList.view.MaterialListAdapter;
import com.google.gson.Gson;
import com.dradador.somorio.rainbow7.data.BulbDataBase;
import com.dradador.somorio.rainbow7.data.SingleBulb;
import com.dradador.somorio.rainbow7.util.LOG;
import com.dradador.somorio.rainbow7.util.UI;
import com.dradador.somorio.rainbow7.util.UtilBulb;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.rey.material.widget.EditText;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 모든 그룹 LED 리스트를 출력하는 클래스
 *
 */
public class BulbListGroupFragment extends BulbListFragment  implements Loader.OnLoadCompleteListener {

    public static BulbListGroupFragment newInstance() {
        return new BulbListGroupFragment();
    }


    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so that getView() returns the view inflated by onCreateView; the shared
        // list header then shows the group title.
        UI.bindText(getContext(), getView(),R.id.topTitleBulbList, getString(R.string.title_bulb_gorups));
    }

    @Override
    public void onPause(){
        super.onPause();
    }


    @Override
    public void onResume() {

        super.onResume();
       }

    @Override
    public List<SingleBulb> BLUBgetBulbList() {
        // Only group records come back here, so the cards built in BULBActionLoadInit are all
        // groups.
        return BulbDataBase.getAllGroups(getContext());
    }
    @Override
    public void  BULBUIgoToSettings(View view){
        // Precondition: the tapped view carries the card's SingleBulb as its tag.
        SingleBulb bulbRainBow= (SingleBulb) view.getTag();
        if (bulbRainBow.isGroup()){
            List<SingleBulb> bulbs=UtilBulb.FindBulbsInGroup(getActivity(),bulbRainBow);
            // A group with no members is handed to settings as disconnected and off; a null member
            // list leaves both flags as they are.
            if (bulbs!=null &&bulbs.size()==0){
                bulbRainBow.setConnected(false);
                bulbRainBow.setPower(false);
            }
        }

        // The group is passed to the settings fragment as a JSON string rather than as this card's
        // object reference.
        Gson gson = new Gson();
        String blubString = gson.toJson(bulbRainBow);

        FragmentManager fragmentManager=getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Replacing the group tab container and adding to the back stack lets Back return to this
        // list.
        ft.replace(R.id.fragment_tab_group, BulbSettingGroupFragment.newInstance(blubString));
        ft.addToBackStack(null);
        ft.commit();
    }
    @Override
    protected boolean BULBConnectedSate(SingleBulb oBulb){
        // Members are asked one by one and the loop stops at the first connected one. For example,
        // with members A (not connected), B (connected) and C, A and B are checked and C is never
        // asked. A null group, or a group with no members, yields false.
        boolean bConnection=false;
        if (oBulb!=null){
            List<SingleBulb> singleBulbs = UtilBulb.FindBulbsInGroup(getActivity(), oBulb);
            for (SingleBulb bulb:singleBulbs){
                bConnection = getBulbFragmentEventListener().OnBulbIsConnected(bulb);
                if (bConnection)
                    break;
            }

        }
        return bConnection;
    }


    @Override
    public void onClick(View v){
        super.onClick(v);

    }
    @Override
    public void onClickBackButton(View v){

    }

    @Override
    public void BULBTopRightMenu(View v){
        // Theme index 0 selects the light dialog style; any other index selects the dark one.
        final boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
        Dialog.Builder builder = new SimpleDialog.Builder(isLightTheme?R.style.SimpleDialogLight:R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                try {
                    // The edit field is looked up in the dialog window first and, failing that, in
                    // the fragment's own view.
                    View editTextView = fragment.getDialog().findViewById(R.id.text_view_editText);
                    LOG.log(getClass(), " text_view_editText "+ editTextView );
                    if (editTextView==null)
                        editTextView=fragment.getView().findViewById(R.id.text_view_editText);
                    if (editTextView!=null && editTextView instanceof EditText) {
                        EditText editText = (EditText) editTextView;
                        String groupName = editText.getText().toString();
                        // An empty entry is stored under the fallback name.
                        if (groupName == null || StringUtils.isEmpty(groupName)) {
                            groupName = "No Name";
                        }
                        // A new group always starts off and disconnected. The card is appended
                        // only when the group was stored.
                        SingleBulb bulb = new SingleBulb();
                        bulb.setPower(false);
                        bulb.setConnected(false);
                        bulb.setName(groupName);
                        bulb.setType(BulbDataBase.TABLE.GROUP);
                        // The database result decides whether a card is appended; the adapter is
                        // notified either way.
                        boolean bOK = BulbDataBase.addBulbItemGroup(getActivity(), bulb);
                        LOG.log(getClass(), "..add bulb group " + bOK);
                        if (bOK)
                            mListView.getAdapter().add(doCreateCard(bulb));
                        mListView.getAdapter().notifyDataSetChanged();
                    }
                } catch (Exception e){}
                // Called after the try block, so the dialog's default positive handling runs even
                // when creating the group threw.
                super.onPositiveActionClicked(fragment);


            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {

                super.onNegativeActionClicked(fragment);
            }

            @Override
            protected void onBuildDone(Dialog dialog) {
                // Stretches the dialog to full width, with height fitting the edit-text content.
                dialog.layoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };

        ((SimpleDialog.Builder)builder).title(getString(R.string.GroupTitle))
                .positiveAction(getString(R.string.OK))
                .negativeAction(getString(R.string.cancel))
                .contentView(R.layout.view_edittext);

        // Wrapping the configured builder in a DialogFragment lets the fragment manager show the
        // dialog.
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getFragmentManager(), null);
    }

    /**
     * All Group list를 관리함으로 중앙집은제어가 필요없음
     */
    @Override
    public void BULBActionShowPowerAllCtl(List<SingleBulb> items){

    }



    /**
     * @brief DB에 있는 List를 불러와 출력함
     *
     *
     */
    @Override
    public void BULBActionLoadInit(){
        // Does nothing until the list view exists.
        if (mListView != null) {
            List<SingleBulb> items = BLUBgetBulbList();

            // The adapter is cleared and rebuilt, and each group starts off and disconnected
            // whatever its stored state.
            mListView.getAdapter().clearAll();
            for (SingleBulb bulb : items) {
                UtilBulb.BULBLOG(getContext(), bulb, null);
                bulb.setConnected(false);
                bulb.setPower(false);
                mListView.getAdapter().add(doCreateCard(bulb));
                mListView.getAdapter().notifyItemChanged(mListView.getAdapter().getItemCount());
            }
            if (items != null && items.size() > 0) {
                // Scrolls back to the top only when at least one group was loaded.
                mListView.scrollToPosition(0);
            }
        }
    }

    /***
     * DB에 있는 List를 불러와 List Adapter를 refresh 함
     */
    @Override
    public void BULBActionLoadList(View view){
        if (mListView != null) {


                // Adapter changes are posted to the UI thread. The set and order of cards stay the
                // same; only their tags are replaced.
                getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MaterialListAdapter adapter = mListView.getAdapter();
                    // Each card tagged with a SingleBulb gets the database record with the same
                    // UUID as its new tag. For example, three group cards lead to three lookups
                    // and to notifyItemChanged for positions 0, 1 and 2, followed by one full
                    // refresh.
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        Card card = adapter.getCard(i);
                        if (card != null && card.getTag() != null && card.getTag() instanceof SingleBulb) {
                            SingleBulb item = (SingleBulb) card.getTag();
                            item = BulbDataBase.findBulbItemByUUID(getContext(), item.getUuid());
                            adapter.getCard(i).setTag(item);
                            adapter.notifyItemChanged(i);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });


        }
    }


    /**
     * DB에 추가여부 : boolean
     * 전부 데이터를 굽는 작업
     */
    @Override
    public boolean BULBActionSaveDatabase(SingleBulb bulb){
        boolean bOK=false;
        // A group is written only when it has at least one member. For example, a group with two
        // members is written together with its members and true is returned; an empty group writes
        // nothing and returns false.
        List<SingleBulb> singleBulbs=UtilBulb.FindBulbsInGroup(getContext(),bulb);
        if (singleBulbs.size()>0){
            BulbDataBase.updateBulbGroupWithChild(getContext(),bulb);
            bOK=true;
        }
        return bOK;
    }

    /**
     * 그룹에 속한 연결된 벌브들에 그룹 데이터를 전송함.
     */
    @Override
    public void BULBsendChangeToService(SingleBulb bulb){
        // 붙어 있는 단일 벌브들를 전부 가져와서 명량를 보낸다.
        if (getBulbFragmentEventListener() != null) {
            // Without an event listener nothing is sent.
            List<SingleBulb> singleBulbs = UtilBulb.FindBulbsInGroup(getActivity(), bulb);
            for (SingleBulb subBulb : singleBulbs) {
                LOG.log(getClass(),"\uadf8\ub8f9\uc73c\ub85c \uc5d0\uc11c \uc788\ub294 \ubc8c\ube0c\uc5d0 \uc804\ubb38\uc744 \uc3dc\ub2e4..."+subBulb.getmDevice());
                try {
                    // Members that are not connected are skipped. Each connected member receives
                    // the group's composed write data, and the object returned by bindDataToMember
                    // is the one written. A failure on one member is caught, so the loop goes on
                    // to the next member.
                    if (subBulb.isConnected()){
                    // 그룹은 복합임으로  한번에 다 보냄
                    subBulb.setData(bulb.composeWrite());
                    subBulb=bulb.bindDataToMember(subBulb);
                    getBulbFragmentEventListener().OnBulbActionWrite(subBulb);
                    }
                }
                catch (Exception e){}
            }

        }
    }

    @Override
    public void onLoadComplete(Loader loader, Object data) {
        // This loader id delivers a List of Card; other ids are ignored.
        switch (loader.getId()){
            // For any other loader id the data is left untouched.
            case LOADEREVT_INIT_GETARRAY:
            {
                if (data!=null) {
                    List<Card> items = (List<Card>) data;

                    final MaterialListAdapter adapter = mListView.getAdapter();
                    for (final Card card : items) {
                        // Each card is posted to the UI thread separately to be added to the
                        // adapter.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.add(card);

                            }
                        });

                    }

                    adapter.notifyDataSetChanged();
                    // Scrolls to the top only when cards were delivered.
                    if (items != null && items.size() > 0) {
                        mListView.scrollToPosition(0);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

}
