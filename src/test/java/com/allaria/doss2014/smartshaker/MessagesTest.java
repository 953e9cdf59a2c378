/*
 * Robolectric tests for the news screens: the message list, the single-message page and feedback
 * posting, each run against a local news server started per test. setUp sends AsyncTask work and
 * Picasso downloads through one paused executor, so nothing in the background runs until settle()
 * drains it together with the loopers. Tests reach the screens by tapping through the app's About
 * and support page, then build the launched activity from the captured intent. The feedback tests
 * check the node file the server wrote.
 */
package com.allaria.doss2014.smartshaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvoto.ActivityRainbow;
import com.squareup.picasso.Picasso;

import host.AppHost;
import host.RainbowStart;

import java.io.File;

import newsserver.NewsServer;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * One executor shared by the app's AsyncTasks and by Picasso; tasks wait here until runAll()
     * is called.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private NewsServer news;
    private Picasso picasso;

    @Before
    public void setUp() throws Exception {
        news = RainbowStart.startNewsServer();
        // The app's AsyncTasks and Picasso's downloads run on a real thread when settle() lets them.
        ShadowPausedAsyncTask.overrideExecutor(background);
        picasso = new Picasso.Builder(RuntimeEnvironment.getApplication()).executor(background).build();
        // Replaces Picasso's static singleton, so Picasso.with in MessageAdapter returns this
        // instance and its work lands on the paused executor; tearDown sets it back to null.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", picasso);
    }

    @After
    public void tearDown() {
        news.stop();
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        picasso.shutdown();
        // shutdownNow drops any tasks that never ran, so none carry over into the next test.
        background.shutdownNow();
    }

    /** Lets the background tasks and the main looper run until both have nothing left to do. */
    private void settle() {
        // Runs up to ten rounds. Each round runs every queued background task, then lets the other
        // loopers and the main looper handle the results, because a finished task can post more
        // work; a Picasso download, for one, is handed to its dispatcher and then delivered on the
        // main thread. The loop stops at the first round that ran no background task.
        for (int i = 0; i < 10; i++) {
            idleOtherLoopers();
            int ran = background.runAll();
            idleOtherLoopers();
            AppHost.runFor(300);
            idleOtherLoopers();
            AppHost.runFor(0);
            if (ran == 0) {
                break;
            }
        }
    }

    /** Lets the loopers of background threads (Picasso's dispatcher) handle what is due. */
    private static void idleOtherLoopers() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only live background threads are idled here; the main looper is advanced through
            // AppHost.runFor instead.
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }

    /** Starts the app, opens Settings, About and support, taps the entry and returns the intent it starts. */
    private static Intent openFromAboutPage(int entry) {
        AppHost.prepare();
        ActivityRainbow app = AppHost.startApp().get();
        ((ViewGroup) app.findViewById(R.id.tabHost)).getChildAt(2).performClick();
        AppHost.runFor(100);
        app.findViewById(R.id.button_env_aboutsupport_show).performClick();
        AppHost.runFor(100);
        app.findViewById(entry).performClick();
        AppHost.runFor(100);
        // Returns the intent instead of starting it, so each test builds the target activity
        // itself and can change the intent first.
        return shadowOf(app).getNextStartedActivity();
    }

    private MessageActivity openMessages(Intent intent) {
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        // The list is filled by a background task, so the activity is checked only after settle().
        settle();
        return activity;
    }

    private static String rowTexts(MessageActivity activity) {
        ListView list = activity.getListView();
        StringBuilder rows = new StringBuilder();
        // Each row is rendered through the adapter with no recycled view; a line holding only a
        // bar closes each row so the assertions can tell where one row stops.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.append(AppHost.screenTexts(list.getAdapter().getView(i, null, list))).append("|\n");
        }
        return rows.toString();
    }

    @Test
    public void messagesListsTheServersNewsAndATapShowsItsPage() {
        Intent intent = openFromAboutPage(R.id.title_bulb_env_title_aboutsupport_message);
        MessageActivity activity = openMessages(intent);

        // With the default intent the header shows the guide title, the WebView loads the page URL
        // passed in the extra, and the list holds the three news nodes in the order asserted.
        assertEquals("User's Guide", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        WebView page = (WebView) activity.findViewById(R.id.webView);
        assertEquals("https://www.vendor.example/pages/app-messages", shadowOf(page).getLastLoadedUrl());
        String rows = rowTexts(activity);
        assertTrue(rows, rows.startsWith("Wake up with light\nSchedules for every day of the week\n06/26/2018\n|\n"
                + "Groups are here\n"));
        assertTrue(rows, rows.contains("Welcome to Rainbow7\n"));
        assertEquals(3, activity.getListAdapter().getCount());
        ListView list = activity.getListView();
        View row = list.getAdapter().getView(0, null, list);
        // Icons arrive through Picasso on the paused executor, so another settle() is needed
        // before the drawable is set.
        settle();
        assertTrue(((ImageView) row.findViewById(R.id.message_icon)).getDrawable() != null);

        // Tapping row 1 starts URLActivity with that message's title and HTML, and the test then
        // builds it from the captured intent.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(URLActivity.class.getName(), shown.getComponent().getClassName());
        URLActivity message = Robolectric.buildActivity(URLActivity.class, shown).setup().get();
        assertEquals("Groups are here", ((TextView) message.findViewById(R.id.url_title)).getText().toString());
        WebView html = (WebView) message.findViewById(R.id.url_webview);
        assertTrue(shadowOf(html).getLastLoadDataWithBaseURL().data.startsWith("<h2>Groups</h2><p>Open the Groups tab"));
        message.findViewById(R.id.url_close).performClick();
        assertTrue(message.isFinishing());

        // Back steps back in the page first, then leaves; Close leaves.
        shadowOf(page).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(page).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // A new instance is needed because the first one is already finishing.
        MessageActivity again = openMessages(intent);
        again.findViewById(R.id.btnClose).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aNodeLackingAFieldIsLeftOutTheDefaultPageShowsAndAServerDownGivesAnEmptyList() throws Exception {
        Intent intent = openFromAboutPage(R.id.title_bulb_env_title_aboutsupport_message);
        // A fourth node with no subtitle field and an empty icon is written straight into the
        // server's data folder; the list still has three rows, so that node is left out.
        FileUtils.writeStringToFile(new File("target/news-data/4.json"),
                "{\"nid\":\"4\",\"type\":\"rainbownews\",\"title\":\"No subtitle\",\"revision_timestamp\":1540000000,"
                        + "\"field_icon\":{\"und\":[{\"value\":\"\"}]},\"body\":{\"und\":[{\"value\":\"<p>x</p>\"}]}}",
                "UTF-8");
        Intent withoutPage = new Intent(intent);
        // Without the page extra the WebView falls back to a built-in default page URL.
        withoutPage.removeExtra(MessageActivity.PARAM_URL);
        MessageActivity activity = openMessages(withoutPage);
        assertEquals(3, activity.getListAdapter().getCount());
        assertFalse(rowTexts(activity).contains("No subtitle"));
        assertEquals("https://www.lightco.example/pages/app-rainbow7-messages",
                shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());

        // With the server stopped the list gets no data: it stays empty, but the screen stays
        // open.
        news.stop();
        MessageActivity down = openMessages(intent);
        assertEquals(0, down.getListAdapter().getCount());
        assertFalse(down.isFinishing());
    }

    private FeedbackActivity sendFeedback(String text) {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class,
                openFromAboutPage(R.id.title_bulb_env_title_aboutsupport_feedback)).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_message)).setText(text);
        // The click queues the post on the paused executor, so settle() is what lets the request
        // run and its result reach onPostExecute.
        activity.findViewById(R.id.feedback_send).performClick();
        settle();
        return activity;
    }

    @Test
    public void feedbackIsStoredByTheServerAsANodeOfTypeRainbow7feedback() throws Exception {
        FeedbackActivity activity = sendFeedback("The bulb is great");

        // The posted node is read back from the file the server wrote for it and checked for its
        // type and body text.
        JSONObject node = new JSONObject(FileUtils.readFileToString(new File("target/news-data/4.json"), "UTF-8"));
        assertEquals("rainbow7feedback", node.getString("type"));
        assertEquals("The bulb is great", node.getJSONObject("body").getJSONArray("und").getJSONObject(0).getString("value"));
        assertEquals(activity.getString(R.string.feedback_thanks), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyFeedbackIsRefusedAndAServerDownKeepsTheMessage() {
        FeedbackActivity empty = sendFeedback("  ");
        assertEquals(empty.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        // A blank text never reaches the server, so no node file appears and the activity stays
        // open.
        assertFalse(new File("target/news-data/4.json").exists());
        assertFalse(empty.isFinishing());

        news.stop();
        FeedbackActivity down = sendFeedback("Hello");
        assertEquals(down.getString(R.string.feedback_failed), ShadowToast.getTextOfLatestToast());
        // After a failed post the Send button is enabled again and the typed text is kept for a
        // retry.
        assertTrue(down.findViewById(R.id.feedback_send).isEnabled());
        assertEquals("Hello", ((EditText) down.findViewById(R.id.feedback_message)).getText().toString());
        assertFalse(down.isFinishing());
    }
}
