/*
 * Builds, off the main thread, the material list cards for the stored bulb groups. The loader
 * reloads on every start, reads all groups from the database, marks each one disconnected and
 * powered off, then wraps each in a card. Each card carries its SingleBulb as the tag, and four
 * render actions read that tag to style the brightness arc, the power switch, the name text and
 * the bulb count text. Because every loaded group starts disconnected and off, first render shows
 * a gray, disabled arc and the disconnection title until the bulb is updated and re-rendered.
 */
package com.dradador.somorio.rainbow7.loader;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.AsyncTaskLoader;
import android.view.View;
import android.widget.TextView;

import com.peldavan.materialList.card.Card;
import com.peldavan.materialList.card.CardProvider;
import com.peldavan.materialList.card.OnActionClickListener;
import com.peldavan.materialList.card.action.SwitchViewAction;
import com.dradador.somorio.rainbow7.R;
import com.dradador.somorio.rainbow7.data.BulbDataBase;
import com.dradador.somorio.rainbow7.data.SingleBulb;
import com.dradador.somorio.rainbow7.util.LOG;
import com.dradador.somorio.rainbow7.util.UtilBulb;
import com.rey.material.drawable.ThemeDrawable;
import com.triggertrap.seekarc.SeekArc;

import java.util.ArrayList;
import java.util.List;

public class LoaderBlubList  extends AsyncTaskLoader<List<Card>> {
    List<Card> listCards = new ArrayList<>();
    /**
     * Selects which table to load; fixed at construction.
     */
    BulbDataBase.TABLE type;
    public LoaderBlubList(Context context, BulbDataBase.TABLE type) {
        super(context);
        this.type = type;

    }



    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        forceLoad();
    }

    @Override
    public List<Card> loadInBackground() {
        // A fresh list per load, so the list handed to the previous result is not changed
        // afterwards.
        listCards = new ArrayList<>();
        if(type == BulbDataBase.TABLE.GROUP){
            List<SingleBulb> items = BulbDataBase.getAllGroups(getContext());
            for (SingleBulb item:items) {
                // Resetting state here means card rendering never trusts connection or power
                // values read from storage.
                item.setConnected(false);
                item.setPower(false);
                listCards.add(doCreateCard(item));
            }
        }else  if(type == BulbDataBase.TABLE.BULB) {

        }
        return listCards;
    }

    /**
     * Builds one card whose tag is the given bulb; all render callbacks below read the bulb back
     * from card.getTag() rather than capturing bluItem, so they follow whatever tag the card holds
     * at render time.
     */
    public Card doCreateCard(SingleBulb bluItem) {
        // Create and customize the Card
        new ThemeDrawable(R.array.bg_window);
        CardProvider provider = new Card.Builder(getContext())
                .setTag(bluItem)

                .withProvider(new CardProvider<>())
                .setLayout(R.layout.cardlayout_bulb_item)
                .addAction(R.id.seekArc, new SwitchViewAction(getContext()) {
                    @Override
                    protected void onRender(@NonNull View view, @NonNull Card card) {
                        super.onRender(view, card);
                        SingleBulb bulb = (SingleBulb) card.getTag();

                        int newRgb = bulb.getRGB();

                        if (view instanceof SeekArc) {
                            SeekArc seekArcBrightNess = ((SeekArc) view);
                            seekArcBrightNess.setVerticalFadingEdgeEnabled(true);
                            seekArcBrightNess.setClockwise(true);

                            seekArcBrightNess.setBackground(new ThemeDrawable(R.array.bg_window));
                            seekArcBrightNess.setmBulbColor(Color.DKGRAY);

                            LOG.log(getClass(), "CONNCHECK " + "[con=" + bulb.isConnected() + "]" + "  \t" + "power " + "[" + bulb.getPower() + "]" + "Bright=" + bulb.getBright() + "\t" + bulb.getName());
                            //isConnected and ConnectedPower

                            if (bulb.isConnected() && bulb.getPower()) {
                                seekArcBrightNess.setProgressColor(newRgb);
                                // The bulb's brightness value is used directly as the arc
                                // progress.
                                seekArcBrightNess.setProgress(bulb.getBright());

                                seekArcBrightNess.setArcColor(newRgb);
                                seekArcBrightNess.setEnabled(true);

                            } else {
                                seekArcBrightNess.setProgressColor(Color.DKGRAY);

                                seekArcBrightNess.setArcColor(Color.DKGRAY);
                                seekArcBrightNess.setEnabled(false);

                            }

                        }
                    }
                })
                .addAction(R.id.switchecPower, new SwitchViewAction(getContext()) {
                    @Override
                    protected void onRender(@NonNull View view, @NonNull Card card) {
                        super.onRender(view, card);
                    }
                }).addAction(R.id.textViewInfo, new SwitchViewAction(getContext()) {
                    @Override
                    protected void onRender(@NonNull View view, @NonNull Card card) {
                        super.onRender(view, card);
                        LOG.log(this.getClass()," textViewInfo view "+view);
                        SingleBulb singlebulb = (SingleBulb) card.getTag();
                        String strTitleName = singlebulb.getName();
                        // Groups always show their stored name, whatever their connection state.
                        if(singlebulb.isGroup()) //Group skip
                        {
                            strTitleName = singlebulb.getName();
                        }else
                        {
                            if(singlebulb.isConnected())
                                strTitleName = singlebulb.getName()==null? singlebulb.getmDeviceName(): singlebulb.getName();
                            else
                                strTitleName = getContext().getString(R.string.title_bulb_single_disconnection);
                        }
                        try {
                            if(view instanceof TextView){
                                ((TextView) view).setText(strTitleName);
                                ((TextView) view).setTextColor(getContext().getResources().getColor(R.color.white_color));
                            }
                        }catch (Exception e){

                        }

                        // Storing the bulb on the view lets code that holds only this view read
                        // the bulb back with getTag.
                        view.setTag(singlebulb);
                    }
                }
                        .setListener(new OnActionClickListener() {
                            @Override
                            public void onActionClicked(View view, Card card) {
                            }
                        })
                ).addAction(R.id.textViewInfoBulbCount, new SwitchViewAction(getContext()) {
                    @Override
                    protected void onRender(@NonNull View view, @NonNull Card card) {
                        super.onRender(view, card);
                        LOG.log(this.getClass()," textViewInfo view "+view);
                        SingleBulb singlebulb = (SingleBulb) card.getTag();
                        // Group cards show the count of member bulbs; single bulb cards hide this
                        // view entirely with GONE, so it takes no space.
                        if(singlebulb!=null && singlebulb.isGroup() )
                        {
                            view.setVisibility(View.VISIBLE);
                            try {
                                if(view instanceof TextView){
                                    List<SingleBulb> bulbInGrouplist = UtilBulb.FindBulbsInGroup(getContext(),singlebulb);
                                    // Bulb Count title layout
                                    if(bulbInGrouplist!=null ) {
                                        ((TextView) view).setTextColor(getContext().getResources().getColor(R.color.white_color));
                                        if(bulbInGrouplist.size()>0 ){
                                            ((TextView) view).setText( String.format("%d bulbs",bulbInGrouplist.size()));
                                        }else {
                                            ((TextView) view).setText("No bulbs");
                                        }
                                    }

                                }
                            }catch (Exception e){

                            }
                        }else{
                            view.setVisibility(View.GONE);
                        }

                        view.setTag(singlebulb);
                    }
                }
                )
                .setTitle((bluItem.isConnected()?(bluItem.getmDeviceName()==null? bluItem.getName():bluItem.getmDeviceName()): getContext().getString(R.string.title_bulb_single_disconnection)))
                .setBackgroundResourceColor(R.color.background_material_dark);
        // Dividers are turned off on the provider before endConfig finalises the configuration and
        // build creates the card.
        provider.setDividerVisible(false);
        return provider.endConfig().build();


    }
}
