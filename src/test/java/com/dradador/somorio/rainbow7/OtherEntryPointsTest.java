/*
 * Robolectric tests for the bulb discovery screen, the scan and design screens, the device info
 * fragment and the group list loader. Each test builds its screen with Robolectric and uses
 * AppHost.runFor to let simulated time pass, so that scans, animations and posted work can
 * complete. It then reads what the cards show through AppHost.screenTexts, which gives each text
 * followed by a newline. Bulbs come from BulbStandIn.inRange and the bulb database, after a call
 * to AppHost.prepare. Taps and swipes go through the private touch helper, which places each event
 * relative to a card's centre.
 */
package com.dradador.somorio.rainbow7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dradador.somorio.rainbow7.data.BulbDataBase;
import com.dradador.somorio.rainbow7.data.SingleBulb;
import com.dradador.somorio.rainbow7.loader.LoaderBlubList;
import com.peldavan.materialList.card.Card;
import com.peldavan.materialList.view.MaterialListView;

import host.AppHost;
import host.BulbStandIn;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class OtherEntryPointsTest {

    @Test
    public void discoveryScreenListsNewBulbsOnceRescansClosesAndSavesTheTappedBulb() {
        AppHost.prepare();
        Context app = RuntimeEnvironment.getApplication();
        // This address is also put in range below. With four devices in range, one already saved
        // and one whose name belongs to neither bulb kind, only 4 − 1 − 1 = 2 cards are expected.
        SingleBulb saved = new SingleBulb();
        saved.setmDevice("C0:FF:EE:00:00:03");
        BulbDataBase.addBulbItem(app, saved);
        BulbStandIn.inRange("Rainbow7", "C0:FF:EE:00:00:01");
        BulbStandIn.inRange("RGBLightOne", "C0:FF:EE:00:00:02");
        BulbStandIn.inRange("Rainbow7", "C0:FF:EE:00:00:03");
        BulbStandIn.inRange("Headphones", "C0:FF:EE:00:00:04");

        BulbDiscoveryActivity screen = Robolectric.buildActivity(BulbDiscoveryActivity.class).setup().get();
        View rescan = screen.findViewById(R.id.btnRescan);
        MaterialListView list = (MaterialListView) screen.findViewById(R.id.material_listview);
        // One second into the scan, the two new bulbs are listed and the scan is still running, so
        // Rescan stays hidden.
        AppHost.runFor(1000);
        String shown = AppHost.screenTexts(list);
        assertEquals(2, list.getAdapter().getItemCount());
        // Each address is matched with its trailing newline, so it must be a whole text on a card.
        assertTrue(shown, shown.contains("C0:FF:EE:00:00:01\n") && shown.contains("C0:FF:EE:00:00:02\n"));
        assertEquals(View.INVISIBLE, rescan.getVisibility());

        // The scan ends after 10 s; Rescan finds the same bulbs without listing them twice.
        AppHost.runFor(10000);
        // Eleven seconds have now passed, which is beyond the 10 s scan, so Rescan is shown again.
        assertEquals(View.VISIBLE, rescan.getVisibility());
        rescan.performClick();
        assertEquals(View.INVISIBLE, rescan.getVisibility());
        AppHost.runFor(1000);
        // The text is the same as before the rescan, so the bulbs found again were not added as
        // extra cards.
        assertEquals(shown, AppHost.screenTexts(list));

        // Tapping the RGBLightOne card saves it, tells the app and closes the screen.
        touch(list, list.getChildAt(1), MotionEvent.ACTION_DOWN, 0, 0);
        // The release comes 50 ms after the press at the same point, which makes a tap on child 1,
        // the card for the second bulb put in range.
        touch(list, list.getChildAt(1), MotionEvent.ACTION_UP, 0, 50);
        SingleBulb added = BulbDataBase.getBulbSingleItem(app, "C0:FF:EE:00:00:02");
        assertNotNull(added);
        assertEquals("RGBLightOne", added.getDeviceNameService().getName());
        // The count is the bulb saved at the start plus the tapped one; the other listed bulb was
        // not stored.
        assertEquals(2, BulbDataBase.getAllBulbItems(app).size());
        // This lets the posted broadcast go out before the sent intents are read, and only the
        // last one is checked.
        AppHost.runFor(0);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.lanvoto.ble.DATABASE_ADD_ITEM", sent.get(sent.size() - 1).getAction());
        assertTrue(screen.isFinishing());

        // A fresh screen is closed through its Close button, without any tap on a card.
        BulbDiscoveryActivity again = Robolectric.buildActivity(BulbDiscoveryActivity.class).setup().get();
        again.findViewById(R.id.btnClose).performClick();
        assertTrue(again.isFinishing());

        // A device without Bluetooth has nothing to scan with: the screen closes.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // Bluetooth support is switched off only after the earlier screens were built, so they
        // still had an adapter to scan with.
        assertTrue(Robolectric.buildActivity(BulbDiscoveryActivity.class).setup().get().isFinishing());
    }

    @Test
    public void scanAndDesignScreensOpenOnTheirLayouts() {
        // Both screens must come up with exactly one inflated layout under the content view and
        // must stay open.
        AppCompatActivity scan = Robolectric.buildActivity(MainActivityScan.class).setup().get();
        AppCompatActivity design = Robolectric.buildActivity(ActivityForDesign.class).setup().get();
        for (AppCompatActivity screen : new AppCompatActivity[]{scan, design}) {
            ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
            assertEquals(1, content.getChildCount());
            assertFalse(screen.isFinishing());
        }
    }

    /**
     * The tall screen qualifier gives room for all five info cards to be laid out together, so
     * screenTexts can see each of them.
     */
    @Test
    @Config(qualifiers = "w400dp-h1200dp")
    public void deviceInfoShowsBuildFieldsAsCardsThatSwipeAway() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment and its views before the list is looked up.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, DeviceInfoFragment.newInstance()).commitNow();
        AppHost.runFor(100);
        MaterialListView list = (MaterialListView) host.findViewById(R.id.material_listview);
        // Titles and values alternate for DEVICE, MODEL, DISPLAY, PRODUCT and ID, in that order.
        assertEquals("Build.DEVICE\n" + Build.DEVICE + "\nBuild.MODEL\n" + Build.MODEL
                        + "\nBuild.DISPLAY\n" + Build.DISPLAY + "\nBuild.PRODUCT\n" + Build.PRODUCT
                        + "\nBuild.ID\n" + Build.ID + "\n",
                AppHost.screenTexts(list));

        // A swipe to the right dismisses the second card.
        View card = list.getChildAt(1);
        // Ten moves follow, each a twelfth of the list width further right and 20 ms later. The
        // release comes at ten twelfths of the width and 220 ms, which makes a long, fast drag to
        // the right.
        touch(list, card, MotionEvent.ACTION_DOWN, 0, 0);
        for (int i = 1; i <= 10; i++) {
            touch(list, card, MotionEvent.ACTION_MOVE, i * list.getWidth() / 12, i * 20);
        }
        touch(list, card, MotionEvent.ACTION_UP, list.getWidth() * 10 / 12, 220);
        // Two seconds let the dismiss run to its end before the adapter is counted: five cards
        // minus the swiped one leave 4.
        AppHost.runFor(2000);
        assertEquals(4, list.getAdapter().getItemCount());
        String shown = AppHost.screenTexts(list);
        assertFalse(shown, shown.contains("Build.MODEL"));
        assertTrue(shown, shown.contains("Build.DISPLAY"));
    }

    @Test
    public void groupLoaderGivesOneDisconnectedOffCardPerGroupWithItsBulbCount() {
        AppHost.prepare();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The helper stores each group as powered and connected, so the checks below show that the
        // loader's cards come out off and disconnected.
        SingleBulb kitchen = group(host, "Kitchen");
        group(host, "Hall");
        for (String address : new String[]{"C0:FF:EE:00:00:01", "C0:FF:EE:00:00:02"}) {
            SingleBulb bulb = new SingleBulb();
            bulb.setmDevice(address);
            bulb.setGroupUUID(kitchen.getUuid());
            BulbDataBase.addBulbItem(host, bulb);
        }

        LoaderBlubList loader = new LoaderBlubList(host, BulbDataBase.TABLE.GROUP);
        loader.loadInBackground();
        // Each start of the loader loads again; the second load gives the same cards.
        List<Card> cards = loader.loadInBackground();
        // Two groups are stored, so two cards are expected.
        assertEquals(2, cards.size());
        MaterialListView list = new MaterialListView(host);
        host.setContentView(list);
        // The cards go into a list shown on the host, so that their views are built and can be
        // read.
        list.getAdapter().addAll(cards);
        AppHost.runFor(100);
        String shown = AppHost.screenTexts(list);
        String kitchenCard = "Kitchen\n2 bulbs\n";
        String hallCard = "Hall\nNo bulbs\n";
        // Either card order is accepted. The Kitchen card counts its two member bulbs, and Hall
        // has none.
        assertTrue(shown, shown.equals(kitchenCard + hallCard) || shown.equals(hallCard + kitchenCard));
        for (int i = 0; i < cards.size(); i++) {
            // Each card's tag is the group item it shows.
            SingleBulb group = (SingleBulb) cards.get(i).getTag();
            assertFalse(group.isConnected());
            assertFalse(group.getPower());
            // The seek arc on each card must be disabled, since its group is disconnected.
            assertFalse(list.getChildAt(i).findViewById(R.id.seekArc).isEnabled());
        }
    }

    /**
     * Saves a group with power and connection set, then returns the same object; the caller reads
     * its UUID to link member bulbs to it.
     */
    private static SingleBulb group(Context context, String name) {
        SingleBulb group = new SingleBulb();
        group.setName(name);
        group.setPower(true);
        group.setConnected(true);
        BulbDataBase.addBulbItemGroup(context, group);
        return group;
    }

    /** A finger event on a card of the list, dx/dy from the card's centre, dt ms after the press. */
    private static void touch(MaterialListView list, View card, int action, int dx, int dt) {
        // x is the card's centre plus dx and y is its centre. The event time is the press time
        // plus dt, so a larger dt makes a slower gesture. The event is recycled after dispatch to
        // return it to the pool.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now + dt, action,
                card.getLeft() + card.getWidth() / 2f + dx, card.getTop() + card.getHeight() / 2f, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }
}
