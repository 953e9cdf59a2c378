/*
 * Shows the stored bulbs and bulb groups as cards in a list and keeps those cards in step with
 * broadcasts from BluetoothLeService. Each card's tag holds a SingleBulb, and every action's
 * onRender reads that tag when the card is drawn. So refreshing a card means replacing its tag and
 * notifying the adapter. A user's switch or brightness-arc change edits the tagged bulb, saves it
 * and sends it through the abstract subclass hooks, then broadcasts ACTION_UI_BULBCHANGE so the
 * receiver re-renders every card. The static SEEK_PROGRESS_WORKING flag is shared by all instances
 * and marks an arc drag that is in progress.
 */
package com.dradador.somorio.rainbow7;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldavan.materialList.card.Card;
import com.peldavan.materialList.card.CardProvider;
import com.peldavan.materialList.card.action.SwitchViewAction;
import com.peldavan.materialList.view.MaterialListAdapter;
import com.peldavan.materialList.view.MaterialListView;
import com.google.gson.Gson;
import com.dradador.somorio.rainbow7.data.BulbDataBase;
import com.dradador.somorio.rainbow7.data.SingleBulb;
import com.dradador.somorio.rainbow7.frag.FragmentRoot;
import com.dradador.somorio.rainbow7.ui.BulbLayout;
import com.dradador.somorio.rainbow7.util.LOG;
import com.dradador.somorio.rainbow7.util.UI;
import com.dradador.somorio.rainbow7.util.UtilBulb;
import com.rey.material.drawable.ThemeDrawable;
import com.rey.material.widget.Switch;
import com.triggertrap.seekarc.SeekArc;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Abstract base: subclasses supply the bulb list, loading, saving, connection checks and service
 * calls, and this class drives the list UI and the listeners.
 */
public abstract class BulbListFragment extends FragmentRoot implements View.OnClickListener, Switch.OnCheckedChangeListener, SeekArc.OnSeekArcChangeListener, LoaderManager.LoaderCallbacks, Loader.OnLoadCompleteListener {

    public static final int LOADEREVT_INIT_GETARRAY = 1;
    /**
     * Static, so every instance sees it; onStartTrackingTouch sets it and onStopTrackingTouch
     * clears it, and while it is true the name label shows a brightness percentage.
     */
    public static boolean SEEK_PROGRESS_WORKING = false;
    /**
     * Set only when the attached context is an Activity; onClick casts it to
     * onFragmentToolListener for the back button.
     */
    Activity activity;
    /**
     * Assigned in onViewCreated; doBindUINotify and the broadcast receiver read its adapter, so
     * they rely on the view having been created.
     */
    public MaterialListView mListView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    /**
     * Re-reads every card's bulb from BulbDataBase by its device id, stores the fresh object as
     * the card tag and asks the adapter to update that card, which runs each action's onRender
     * again; cards without a SingleBulb tag are skipped.
     */
    public void doBindUINotify() {
        MaterialListAdapter adapter = mListView.getAdapter();
        LOG.log(getClass(), " adapter.getItemCount() " + adapter.getItemCount());
        for (int idx = 0; idx < adapter.getItemCount(); idx++) {
            Card card = adapter.getCard(idx);
            LOG.log(getClass(), " card " + card);
            if (card != null && card.getTag() != null && card.getTag() instanceof SingleBulb) {
                SingleBulb bulb = (SingleBulb) card.getTag();
                LOG.log(getClass(), "...item .getmDevice " + bulb.getmDevice());
                bulb = BulbDataBase.getBulbSingleItem(getActivity(), bulb.getmDevice());
                card.setTag(bulb);
                adapter.update(null, card);
            }
        }
    }

    /**
     * Subclass answer to whether the bulb is currently connected; every arc render, switch render
     * and switch change calls it and overwrites the bulb's stored connected flag with the result.
     */
    protected abstract boolean BULBConnectedSate(SingleBulb bulb);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_singlebulb, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both title buttons route to this fragment's onClick, which tells them apart by view id.
        UI.bindClick(getActivity(), getView(), R.id.buttonTitleAddSearch, this);
        UI.bindClick(getActivity(), getView(), R.id.btnBack, this);
        // A labelRes of 0 means the label was set as plain text, so nonLocalizedLabel is used
        // instead of a string resource.
        ApplicationInfo applicationInfo = getContext().getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        String app_name = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getContext().getString(stringId);
        // For one specific app label the back button is hidden; INVISIBLE rather than GONE keeps
        // the title bar layout unchanged.
        if (app_name.equals("Rainbow7")) {
            View left = getView().findViewById(R.id.btnBack);
            left.setVisibility(View.INVISIBLE);
        }
        mListView = getView().findViewById(R.id.material_listview);
        mListView.getItemAnimator().setAddDuration(300);
        mListView.getItemAnimator().setRemoveDuration(300);

        LOG.log(getClass(), " onViewCreated");
        // The initial load runs only on a fresh creation; after a state restore, the
        // BULBActionLoadList call in onResume still fills the list.
        if (savedInstanceState == null) {
            BULBActionLoadInit();
        }
    }

    /**
     * Shared by the action area and the name text of every card, so a click on either opens the
     * settings for the bulb stored in the clicked view's tag.
     */
    View.OnClickListener onBulbClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BULBUIgoToSettings(v);
        }
    };

    /**
     * Builds one card per bulb with the bulb as its tag. Each addAction binds a child view id to a
     * renderer that reads the tag again on every render, so the card shows whatever bulb is tagged
     * at that moment.
     */
    public Card doCreateCard(final SingleBulb bulb) {
        final CardProvider cBuilder = new Card.Builder(getActivity())
                .setTag(bulb)
                .withProvider(new CardProvider())
                .setLayout(R.layout.cardlayout_bulb_item)
                .addAction(R.id.seekArc, new SwitchViewAction(getActivity()) {
                    @Override
                    protected void onRender(@NonNull View view, @NonNull Card card) {
                        super.onRender(view, card);
                        // The arc's own tag gets the same bulb so that
                        // onChagneTextValueByBrightNess and onStopTrackingTouch can find it from
                        // the SeekArc alone.
                        SingleBulb item = (SingleBulb) card.getTag();
                        view.setTag(item);
                        // The colour is read here only for the log line below.
                        int color = item.getRGB();
                        LOG.log(getClass(), "seekArc:  item getRGB  " + item.getRGB() + "item.getBright()  " + item.getBright() + "\titem.getPower() " + item.getPower() + ">>color " + color + "\t  R G B" + String.format("%2x %2X %2x", Color.red(color), Color.green(color), Color.blue(color)));
                        if (view instanceof SeekArc) {
                            SeekArc seekArcBrightNess = (SeekArc) view;
                            seekArcBrightNess.setVerticalFadingEdgeEnabled(true);
                            seekArcBrightNess.setClockwise(true);
                            seekArcBrightNess.setBackground(new ThemeDrawable(R.array.bg_window));
                            seekArcBrightNess.setmBulbColor(Color.DKGRAY);
                            // A group's power is derived, not stored: with three child bulbs where
                            // only the second is on, the loop sets powerGroup at the second and
                            // breaks, so the group shows as powered.
                            if (item.isGroup()) {
                                // a group counts as powered when any of its bulbs is on
                                Boolean powerGroup = false;
                                List<SingleBulb> childs = UtilBulb.FindBulbsInGroup(getContext(), item);
                                for (SingleBulb aBulb : childs) {
                                    if (aBulb.getPower()) {
                                        powerGroup = true;
                                        break;
                                    }
                                }
                                item.setPower(powerGroup);
                            }
                            item.setConnected(BULBConnectedSate(item));
                           LOG.log(getClass(), "CONNCHECK [con=" + item.isConnected() + "]  \tpower [" + item.getPower() + "]Bright=" + item.getBright() + "\t" + item.getName());
                            // The arc is coloured and enabled only for a bulb that is both
                            // connected and powered, and only then does this fragment become its
                            // change listener; otherwise it is greyed out and disabled.
                            if (item.isConnected() && item.getPower()) {
                                seekArcBrightNess.setProgressColor(item.getRGB());
                                seekArcBrightNess.setProgress(item.getBright());
                                seekArcBrightNess.setArcColor(item.getRGB());
                                seekArcBrightNess.setEnabled(true);
                                seekArcBrightNess.setOnSeekArcChangeListener(BulbListFragment.this);
                            } else {
                                seekArcBrightNess.setProgressColor(Color.DKGRAY);
                                seekArcBrightNess.setArcColor(Color.DKGRAY);
                                seekArcBrightNess.setEnabled(false);
                            }
                        }
                    }
                })
                .addAction(R.id.switchecPower, new SwitchViewAction(getActivity()) {
                    @Override
                    protected void onRender(@NonNull View view, @NonNull Card card) {
                        super.onRender(view, card);
                        SingleBulb bulbTemp = (SingleBulb) card.getTag();
                        view.setTag(bulbTemp);
                        LOG.log(getClass(), "....SWITCHER ONRender");
                        LOG.log(getClass(), "SWITCHER onRender connect TAG:" + bulbTemp.isConnected() + "\tpower " + bulbTemp.getPower() + "\tname " + bulbTemp.getName());
                        LOG.log(getClass(), "SWITCHER onRender isGroup [" + bulbTemp.isGroup() + "]\tconnect DB: " + bulbTemp.isConnected() + "\tpower + " + bulbTemp.getPower() + "\tname " + bulbTemp.getName());
                        // The connection state is refreshed before the visibility decision below,
                        // so the switch reflects the subclass's current answer rather than the
                        // stored flag.
                        bulbTemp.setConnected(BULBConnectedSate(bulbTemp));
                        // Groups always show the switch, with power derived from the children as
                        // in the arc renderer; a single bulb shows it only while connected, and
                        // INVISIBLE keeps the card layout steady.
                        if (bulbTemp.isGroup()) {
                            Boolean powerGroup = false;
                            List<SingleBulb> childs = UtilBulb.FindBulbsInGroup(getContext(), bulbTemp);
                            for (SingleBulb aBulb : childs) {
                                if (aBulb.getPower()) {
                                    powerGroup = true;
                                    break;
                                }
                            }
                            bulbTemp.setPower(powerGroup);
                            view.setVisibility(View.VISIBLE);
                        } else {
                            if (bulbTemp.isConnected() ) {
                                view.setVisibility(View.VISIBLE);
                            } else {
                                view.setVisibility(View.INVISIBLE);
                            }
                        }
                        if (view instanceof Switch && view.getVisibility() == View.VISIBLE) {
                            Switch switchecPower = (Switch) view;
                            switchecPower.setTag(bulbTemp);
                            // The listener is detached around setChecked so that setting the state
                            // from data does not fire onCheckedChanged, which would save, send and
                            // broadcast again on every render.
                            switchecPower.setOnCheckedChangeListener(null);
                            switchecPower.setChecked(bulbTemp.getPower());
                            switchecPower.setOnCheckedChangeListener(BulbListFragment.this);
                        }
                        // The derived power and connection values are written back to the card so
                        // later renders and the switch's own tag work from the same object.
                        card.setTag(bulbTemp);
                        view.setTag(bulbTemp);
                    }
                }).addAction(R.id.bulbActionLayout, new SwitchViewAction(getActivity()) {
                    @Override
                    protected void onRender(@NonNull View view, @NonNull Card card) {
                        super.onRender(view, card);
                        SingleBulb bulbTemp = (SingleBulb) card.getTag();
                        view.setTag(bulbTemp);
                        try {
                            // The whole action area opens the bulb settings through
                            // BULBUIgoToSettings.
                            view.setOnClickListener(onBulbClickListener);
                        } catch (Exception e) {
                        }
                    }
                }).addAction(R.id.textViewInfo, new SwitchViewAction(getActivity()) {
                    @Override
                    protected void onRender(@NonNull View view, @NonNull Card card) {
                        super.onRender(view, card);
                        LOG.log(getClass(), " textViewInfo view " + view);
                        SingleBulb bulbTemp = (SingleBulb) card.getTag();
                        view.setTag(bulbTemp);
                        // Label rule: groups keep their name, connected single bulbs show their
                        // name or the device name when the name is null, and disconnected single
                        // bulbs show the disconnection title string.
                        String viewString = bulbTemp.getName();
                        if (bulbTemp.isGroup()) {

                        } else {
                            if (bulbTemp.isConnected()) {
                                if (bulbTemp.getName() == null) {
                                    viewString = bulbTemp.getmDeviceName();
                                } else {
                                    viewString = bulbTemp.getName();
                                }
                            } else {
                                viewString = getString(R.string.title_bulb_single_disconnection);
                            }
                        }
                        try {
                            if (view instanceof TextView) {
                                ((TextView) view).setText(viewString);
                                ((TextView) view).setTextColor(getResources().getColor(R.color.white_color));
                            }
                            view.setOnClickListener(onBulbClickListener);
                        } catch (Exception e) {
                        }
                    }
                }).addAction(R.id.textViewInfoBulbCount, new SwitchViewAction(getActivity()) {
                    @Override
                    protected void onRender(@NonNull View view, @NonNull Card card) {
                        super.onRender(view, card);
                        LOG.log(getClass(), " textViewInfo view " + view);
                        SingleBulb bulbTemp = (SingleBulb) card.getTag();
                        view.setTag(bulbTemp);
                        // Only group cards show a child count: three child bulbs give "3 bulbs"
                        // and an empty list gives "No bulbs". A null list leaves the text
                        // unchanged, and non-group cards hide the view with GONE.
                        if (bulbTemp != null && bulbTemp.isGroup()) {
                            view.setVisibility(View.VISIBLE);
                            try {
                                if (view instanceof TextView) {
                                    List<SingleBulb> listChilds = UtilBulb.FindBulbsInGroup(getActivity(), bulbTemp);
                                    if (listChilds != null) {
                                        ((TextView) view).setTextColor(getResources().getColor(R.color.white_color));
                                        if (listChilds.size() > 0) {
                                            ((TextView) view).setText(String.format("%d bulbs", listChilds.size()));
                                        } else {
                                            ((TextView) view).setText("No bulbs");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            view.setVisibility(View.GONE);
                        }
                        view.setTag(bulbTemp);
                    }
                })
                .setTitle(bulb.isConnected() ? (bulb.getmDeviceName() == null ? bulb.getName() : bulb.getmDeviceName()) : getString(R.string.title_bulb_single_disconnection))
                .setBackgroundResourceColor(R.color.background_material_dark);
        // Dividers are turned off before the builder's configuration is ended and the card is
        // built.
        cBuilder.setDividerVisible(false);
        return cBuilder.endConfig().build();
    }

    /**
     * Registered in onResume and unregistered in onPause, so it reacts to service broadcasts only
     * while the fragment is resumed.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            LOG.log(getClass(), "ACTION_DATA_BULBCHANGE...action " + action);

            // On a data or UI change, every card's bulb is reloaded from the database by UUID.
            // Incoming bytes are applied only to the bulb whose device id matches the GATT id,
            // ignoring case, so a data change for one device leaves the other cards with their
            // stored state.
            if (BluetoothLeService.ACTION_DATA_BULBCHANGE.equals(action)
                    || BluetoothLeService.ACTION_UI_BULBCHANGE.equalsIgnoreCase(action)) {
                byte[] dataBytes = intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA_BYARR);
                String gattID = intent.getStringExtra(BluetoothLeService.EXTRA_GATT_ID);
                MaterialListAdapter adapter = mListView.getAdapter();
                for (int idx = 0; idx < adapter.getItemCount(); idx++) {
                    Card card = adapter.getCard(idx);
                    if (card != null && card.getTag() != null && card.getTag() instanceof SingleBulb) {
                        SingleBulb bulb = (SingleBulb) card.getTag();

                        // Reloading replaces the possibly stale tag object with the stored record
                        // before the incoming bytes are applied.
                        bulb = BulbDataBase.findBulbItemByUUID(getContext(), bulb.getUuid());
                        if (dataBytes != null && dataBytes.length > 0 && gattID != null && StringUtils.equalsIgnoreCase(gattID, bulb.getmDevice())) {
                            bulb.setData(dataBytes);
                        }

                        adapter.getCard(idx).setTag(bulb);
                        adapter.notifyItemChanged(idx);
                    }
                }
                // After the per-item notifications, a full data-set change makes the adapter
                // redraw every card.
                adapter.notifyDataSetChanged();
            } else if (BluetoothLeService.ACTION_GATT_CONNECTED.equalsIgnoreCase(action)) {
                Log.w("Robin", "BluetoothLeService." + "ACTION_GATT_CONNECTED");
                String gattID = intent.getStringExtra(BluetoothLeService.EXTRA_GATT_ID);
                // The bulb is looked up by its GATT id and marked connected. If the database
                // accepts it, ACTION_UI_BULBCHANGE is sent with the same id, and this receiver's
                // first branch then refreshes the cards.
                SingleBulb bulb = BulbDataBase.getBulbSingleItem(getContext(), gattID);
                if (bulb != null) {
                    bulb.setConnected(true);
                    if (BulbDataBase.addBulbItem(getContext(), bulb)) {
                        Intent intent_new = new Intent(BluetoothLeService.ACTION_UI_BULBCHANGE);
                        intent_new.putExtra(BluetoothLeService.EXTRA_GATT_ID, gattID);
                        getContext().sendBroadcast(intent_new);
                    }
                }
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equalsIgnoreCase(action)) {
                Log.w("Robin", "BluetoothLeService." + "ACTION_GATT_DISCONNECTED");
                String gattID = intent.getStringExtra(BluetoothLeService.EXTRA_GATT_ID);
                // Mirror of the connected branch: the stored bulb is marked disconnected, and a
                // successful save is followed by a UI change broadcast.
                SingleBulb bulb = BulbDataBase.getBulbSingleItem(getContext(), gattID);
                if (bulb != null) {
                    bulb.setConnected(false);
                    if (BulbDataBase.addBulbItem(getContext(), bulb)) {
                        Intent intent_new = new Intent(BluetoothLeService.ACTION_UI_BULBCHANGE);
                        intent_new.putExtra(BluetoothLeService.EXTRA_GATT_ID, gattID);
                        getContext().sendBroadcast(new Intent(intent_new));
                    }
                }
            } else if (BluetoothLeService.ACTION_BULB_DATABAE_REMOVE.equalsIgnoreCase(action) || BluetoothLeService.ACTION_BULB_ADDDATABASE.equalsIgnoreCase(action)) {
                // Adding or removing a bulb in the database needs the subclass's full initial
                // load, not just a list refresh.
                BULBActionLoadInit();
                MaterialListAdapter adapter = mListView.getAdapter();
                adapter.notifyDataSetChanged();
            } else if (BluetoothLeService.ACTION_UI_BULBCHANGE_GROUPONLY.equalsIgnoreCase(action) ||
                    BluetoothLeService.ACTION_BULB_TAPCHANGED.equalsIgnoreCase(action)
            ) {
                // Group membership and tap changes only need the list reloaded, so the lighter
                // BULBActionLoadList is used.
                BULBActionLoadList(null);
                MaterialListAdapter adapter = mListView.getAdapter();
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Runs only for user-made changes on an arc that has a parent. It finds the name text and
     * power switch among the arc's siblings, stores the new brightness on the tagged bulb, updates
     * the label and sends the bulb to the service on each step.
     */
    private void onChagneTextValueByBrightNess(SeekArc seekArc, int progress, boolean fromUser) {
        if (seekArc.getParent() != null && fromUser) {
            ViewGroup viewGroup = (ViewGroup) seekArc.getParent();
            View tv = viewGroup.findViewById(R.id.textViewInfo);
            View swt = viewGroup.findViewById(R.id.switchecPower);
            LOG.log(getClass(), " textViewInfo " + tv.getClass().getPackage());

            if (tv != null) {
                if (seekArc.getTag() != null) {
                    SingleBulb item = (SingleBulb) seekArc.getTag();
                    item.setBright(progress);
                    String viewString = "";
                    if (item.isConnected()) {
                        viewString = item.getName();
                    } else viewString = getString(R.string.title_bulb_single_disconnection);
                    if (SEEK_PROGRESS_WORKING) {
                        // Brightness 0 to 255 is shown as a whole percent with 0 counted as 1: 128
                        // gives 12800 / 255 = 50, shown as "50%"; 0 gives 100 / 255 = 0, shown as
                        // "00%"; 255 gives "100%".
                        int brightPercent = ((item.getBright() == 0) ? 1 : item.getBright()) * 100 / 255;
                        viewString = String.format("%02d", brightPercent) + "%";
                    }
                    // The new text is set on only the two view types below; a plain TextView or
                    // any other type is just logged.
                    if (tv instanceof com.rey.material.widget.TextView) {
                        LOG.log(getClass(), " textViewInfo ::: meterial " + viewString);
                        com.rey.material.widget.TextView tvTemp = (com.rey.material.widget.TextView) tv;
                        tvTemp.setText(viewString);
                    } else if (tv instanceof AppCompatTextView) {
                        LOG.log(getClass(), " textViewInfo ::: AppCompatTextView " + viewString);
                        AppCompatTextView appCompatTextView = (AppCompatTextView) tv;
                        appCompatTextView.setText(viewString);
                    } else if (tv instanceof TextView) {
                        LOG.log(getClass(), " textViewInfo ::: android.widget.TextView " + viewString);
                    } else {
                        LOG.log(getClass(), " textViewInfo ::: fucker " + tv.getClass().getName());
                    }
                    // The bulb is sent to the service on every progress step so the device follows
                    // the drag; the database save waits for onStopTrackingTouch.
                    BULBsendChangeToService(item);
                    seekArc.setTag(item);
                }
            }
            if (swt != null) {
                if (swt instanceof Switch) {
                    // The power switch is hidden while the user drags; onStopTrackingTouch makes
                    // it visible again.
                    swt.setVisibility(View.INVISIBLE);
                }
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        getActivity().unregisterReceiver(mGattUpdateReceiver);
    }


    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onResume() {
        LOG.log(getClass(), ">>>>ONRESULE......");
        super.onResume();
        // The list is reloaded and a UI change broadcast sent before the receiver is registered;
        // unregistering in onPause keeps it to the resumed period.
        BULBActionLoadList(null);
        getContext().sendBroadcast(new Intent(BluetoothLeService.ACTION_UI_BULBCHANGE));
        getActivity().registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    public abstract void BULBTopRightMenu(View anchor);

    public abstract void onClickBackButton(View v);

    @Override
    public void onClick(View v) {
        // The add or search button opens the subclass menu anchored at the button; the back button
        // forwards to the host activity's listener.
        if (v.getId() == R.id.buttonTitleAddSearch) {
            BULBTopRightMenu(v);
        } else if (v.getId() == R.id.btnBack) {
            try {
                // A host that does not implement onFragmentToolListener throws ClassCastException,
                // which is caught, so the back click then does nothing.
                onFragmentToolListener l = (onFragmentToolListener) activity;
                l.onBackButtonClicked();
            } catch (ClassCastException e) {
            }
        }
    }

    /**
     * Its boolean result gates the service call in onCheckedChanged.
     */
    public abstract boolean BULBActionSaveDatabase(SingleBulb bulb);

    public abstract void BULBsendChangeToService(SingleBulb bulb);
    public abstract  void BULBUIgoToSettings(View v);
    @Override
    public void onCheckedChanged(Switch view, boolean checked) {
        SingleBulb bulb = ((SingleBulb) view.getTag());
        bulb.setPower(checked);
        LOG.log(getClass(), ".SWITCHER POSER " + "setOnCheckedChangeListener[isGroup " + bulb.isGroup() + "] " + "checked [" + checked + "]" + ".bulb [" + bulb.getPower() + "] \n" + new Gson().toJson(bulb));
        bulb.setConnected(BULBConnectedSate(bulb));
        if (bulb.isConnected()) {
            if (BULBActionSaveDatabase(bulb)) {
                BULBsendChangeToService(bulb);
            }

        } else {
            // A disconnected bulb cannot be switched on, so power is stored as false whatever the
            // switch showed.
            bulb.setPower(false);
            if (BULBActionSaveDatabase(bulb)) {
            }
        }
        view.setTag(bulb);
        Intent intent = new Intent(BluetoothLeService.ACTION_UI_BULBCHANGE);
        // The extra carries the bulb's UUID under the GATT id key.
        intent.putExtra(BluetoothLeService.EXTRA_GATT_ID, bulb.getUuid());
        getContext().sendBroadcast(new Intent(intent));
    }

    @Override
    public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
        // Every arc movement, including ones made by code, is passed on; the helper ignores the
        // ones not made by the user.
        onChagneTextValueByBrightNess(seekArc, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekArc seekArc) {
        Log.w("Robin", "-----onStartTrackingTouch");
        // From now on the name label shows the brightness percentage while the arc moves.
        SEEK_PROGRESS_WORKING = true;
    }

    @Override
    public void onStopTrackingTouch(SeekArc seekArc) {
        Log.w("Robin", "onStopTrackingTouch------");
        // Clearing the flag before the final label call makes the label go back to the name, or
        // the disconnection title, instead of a percentage.
        SEEK_PROGRESS_WORKING = false;
        if (seekArc != null && seekArc.getTag() != null) {
            onChagneTextValueByBrightNess(seekArc, seekArc.getProgress(), true);
            SingleBulb bulb = (SingleBulb) seekArc.getTag();
            // The stored record is reloaded by UUID and given the final progress, so what is saved
            // is the database copy plus the new brightness, not the tag object changed during the
            // drag.
            bulb = BulbDataBase.findBulbItemByUUID(getContext(), bulb.getUuid());
            bulb.setBright(seekArc.getProgress());
            LOG.log(getClass(), "ACTION_DATA_BULBCHANGE stop progress valeu1 " + bulb.getBright());
            BULBActionSaveDatabase(bulb);
            seekArc.setTag(bulb);
            Intent intent = new Intent(BluetoothLeService.ACTION_UI_BULBCHANGE);
            intent.putExtra(BluetoothLeService.EXTRA_GATT_ID, bulb.getUuid());
            // Broadcasting the change lets the receiver refresh all cards from the saved state.
            getContext().sendBroadcast(new Intent(intent));
        }
        // Brings back the switch that was hidden while the arc was dragged.
        ViewGroup viewGroup = (ViewGroup) seekArc.getParent();
        View swt = viewGroup.findViewById(R.id.switchecPower);
        if (swt != null) {
            if (swt instanceof Switch) {
                swt.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoadComplete(Loader loader, Object data) {

    }

    /**
     * Implemented by the host activity to handle the back button; onClick reaches it through the
     * activity field.
     */
    public interface onFragmentToolListener {
        void onBackButtonClicked();
    }

    @Override
    public void onSeekArcOnMeaSure(SeekArc seekArc) {
        // When the arc has been measured inside a BulbLayout, the layout is asked to set the area
        // of its child actions.
        ViewGroup viewGroup = (ViewGroup) seekArc.getParent();
        if (viewGroup != null && viewGroup instanceof BulbLayout) {
            BulbLayout bulbLayout = (BulbLayout) viewGroup;
            bulbLayout.BulbSetChildActionArea();
        }
    }

    public abstract List<SingleBulb> BLUBgetBulbList();
    /**
     * Called with null from onResume and from the receiver for group and tap changes to rebuild
     * the card list.
     */
    public abstract void BULBActionLoadList(View anchor);

    public abstract void BULBActionShowPowerAllCtl(List<SingleBulb> bulbs);

    /**
     * Called on first view creation and whenever a bulb is added to or removed from the database.
     */
    public abstract void BULBActionLoadInit();
}
