/*
 * Robolectric tests that open the app's Settings tab by clicking it, as a user would, then check
 * what the licence and about pages show and which intents their rows start. openSettings starts
 * the app through AppHost, clicks the third tab and lets the app run briefly. tap does a click
 * followed by the same short run, so work posted by the click can happen before the next
 * assertion. shown is the visibility check that both tests use to confirm that Back returned to
 * the list. Each test calls openSettings itself and then works only on the activity that call
 * returned.
 */
package com.dradador.somorio.rainbow7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allaria.doss2014.smartshaker.FeedbackActivity;
import com.allaria.doss2014.smartshaker.MessageActivity;
import com.lanvoto.ActivityRainbow;

import host.AppHost;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    /** Starts the app and opens its Settings tab, as a user does. */
    private static ActivityRainbow openSettings() {
        AppHost.prepare();
        ActivityRainbow activity = AppHost.startApp().get();
        ((ViewGroup) activity.findViewById(R.id.tabHost)).getChildAt(2).performClick();
        AppHost.runFor(100);
        return activity;
    }

    private static void tap(ActivityRainbow activity, int id) {
        activity.findViewById(id).performClick();
        AppHost.runFor(100);
    }

    /**
     * findViewById returns null when the id is not in the current layout, and isShown also checks
     * that every parent is visible, so a page that was swapped out counts as not shown either way.
     */
    private static boolean shown(ActivityRainbow activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    @Test
    public void licencePageShowsTheLicenceTextAndBackReturns() throws Exception {
        ActivityRainbow activity = openSettings();
        tap(activity, R.id.button_env_license_show);

        // The raw licence resource is read as UTF-8 so that it can be compared character for
        // character with the text view; the startsWith check makes sure the expected resource was
        // read and not an empty or different one.
        String licence = IOUtils.toString(activity.getResources().openRawResource(R.raw.iluv_license), "UTF-8");
        assertTrue(licence.startsWith("MIT License"));
        assertEquals(licence, ((TextView) activity.findViewById(R.id.textViewLicense)).getText().toString());
        // The show button being hidden proves that the licence page replaced the settings list
        // rather than being drawn over it.
        assertFalse(shown(activity, R.id.button_env_license_show));

        tap(activity, R.id.buttonBackSingleListsBtn);
        assertTrue(shown(activity, R.id.button_env_license_show));
        assertFalse(shown(activity, R.id.textViewLicense));
    }

    @Test
    public void aboutPageShowsVersionAndStartsRateFaqMessagesFeedbackAndBackReturns() {
        ActivityRainbow activity = openSettings();
        tap(activity, R.id.button_env_aboutsupport_show);
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.textViewVersionString)).getText().toString());

        tap(activity, R.id.title_bulb_env_title_aboutsupport_rateisapp);
        // getNextStartedActivity removes and returns the oldest recorded intent, so each check
        // reads the intent started by the tap just before it; if a tap started nothing, it returns
        // null and the next line throws.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.lanvoto", rate.getDataString());

        tap(activity, R.id.title_bulb_env_title_aboutsupport_faq);
        Intent faq = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals(activity.getString(R.string.title_bulb_env_title_aboutsupport_faq_url), faq.getDataString());

        tap(activity, R.id.title_bulb_env_title_aboutsupport_message);
        Intent messages = shadowOf(activity).getNextStartedActivity();
        // Messages and feedback open in-app activities, so these checks use the explicit component
        // class name and the extras, not an action and a data URI.
        assertEquals(MessageActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals("User's Guide", messages.getStringExtra(MessageActivity.TAG_TITLE));
        assertEquals("rainbownews", messages.getStringExtra("contentType"));
        assertEquals("https://www.vendor.example/pages/app-messages", messages.getStringExtra(MessageActivity.PARAM_URL));

        tap(activity, R.id.title_bulb_env_title_aboutsupport_feedback);
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("rainbow7feedback", feedback.getStringExtra("contentType"));

        // Back has to restore the list: the about button is visible again and the version text is
        // gone.
        tap(activity, R.id.buttonBackSingleListsBtn);
        assertTrue(shown(activity, R.id.button_env_aboutsupport_show));
        assertFalse(shown(activity, R.id.textViewVersionString));
    }
}
