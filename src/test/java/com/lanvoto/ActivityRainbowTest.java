/*
 * Robolectric tests of ActivityRainbow's start under the AppHost device. In the first test, the
 * activity starts with Bluetooth LE present, its permission request is answered, and the main
 * looper runs. The test then checks the visible texts, the tab-to-page switching, and that a bulb
 * stored after start appears when its tab is tapped again. The second test starts the activity
 * without the Bluetooth LE feature and checks for the toast and that the activity finishes.
 */
package com.lanvoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.dradador.somorio.rainbow7.data.BulbDataBase;
import com.dradador.somorio.rainbow7.data.SingleBulb;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityRainbowTest {

    @Test
    public void startShowsToolbarTabsAndSingleListAndTabsSwitchAndRefresh() {
        AppHost.prepare();
        ActivityRainbow activity = Robolectric.buildActivity(ActivityRainbow.class).setup().get();
        AppHost.grantRequestedPermissions(activity);
        AppHost.runFor(100);
        assertFalse(activity.isFinishing());

        String screen = AppHost.screenTexts(activity.getWindow().getDecorView());
        // screenTexts gives each visible, non-blank text trimmed, one per line, so this prefix
        // fixes both the texts and their view-tree order.
        assertTrue(screen, screen.startsWith("Rainbow7\nSingle\nGroups\nSettings\nSingle\n+\n"));
        assertTrue(activity.mBluetoothLeService != null);

        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.tabHost);
        ViewFlipper pages = (ViewFlipper) activity.findViewById(R.id.fragmentTaps);
        // Tab child n is expected to bring flipper child n forward, checked here for 1, 2 and back
        // to 0.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pages.getDisplayedChild());
        tabs.getChildAt(2).performClick();
        assertEquals(2, pages.getDisplayedChild());
        assertTrue(AppHost.screenTexts(pages).contains("Settings"));
        tabs.getChildAt(0).performClick();
        assertEquals(0, pages.getDisplayedChild());

        // A bulb stored meanwhile shows once the tab is tapped again.
        SingleBulb bulb = new SingleBulb();
        bulb.setmDevice("C0:FF:EE:00:00:09");
        bulb.setmDeviceName("Rainbow7");
        BulbDataBase.addBulbItem(activity, bulb);
        // Tab 0 is already shown, so the bulb can appear only if tapping again reloads the list;
        // runFor lets posted main-looper work finish first.
        tabs.getChildAt(0).performClick();
        AppHost.runFor(100);
        assertTrue(AppHost.screenTexts(pages).contains("disconnected"));
    }

    @Test
    public void withoutBluetoothLeTheAppSaysSoAndCloses() {
        // Only the LE system feature is false: Bluetooth is still enabled and the service can
        // still bind.
        AppHost.prepare(false);
        // As on a device, an activity finished in onCreate goes straight to onDestroy.
        ActivityController<ActivityRainbow> controller = Robolectric.buildActivity(ActivityRainbow.class).create();
        ActivityRainbow activity = controller.get();
        assertEquals(activity.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Ends the lifecycle the finishing activity would go through.
        controller.destroy();
    }
}
