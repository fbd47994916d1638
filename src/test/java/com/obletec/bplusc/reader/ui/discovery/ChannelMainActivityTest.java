/*
 * Robolectric tests for the channel screen against a started content server and the installed app
 * host. ChannelMainActivity is opened with a channel tag in CHANNEL_TAG_KEY, and the tests check
 * the URL its embedded WebView last loaded, the activities it starts, and the weather files it
 * fetches. Static references held by the main screen, CMActivity, ChannelMainActivity and the web
 * host's sign-in are reset before and after every test, so no test sees an instance or channel tag
 * left by another. After each tab click the main looper is idled, so the work the click queued
 * runs before the URL is read.
 */
package com.obletec.bplusc.reader.ui.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.TestDatabase;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.reader.ui.CommentIssue;
import com.obletec.bplusc.reader.ui.MainLooperWait;
import com.obletec.bplusc.util.StoragePaths;
import com.obletec.bplusc.reader.ui.mainscreen.BottomNavigationView;
import com.obletec.bplusc.web.CommonWebPage;
import com.obletec.bplusc.web.WebTestHost;
import com.obletec.bplusc.websearch.WebSearchActivity;
import com.solraren.client.R;
import com.solraren.server.AppHost;
import com.solraren.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The channel screen: its bottom tabs and title open the channel's web pages, a city change loads
 * the weather from the content server, the search button opens the web search.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelMainActivityTest {

    private ContentServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Storage paths follow the current application, not the one an earlier main screen gave.
        StoragePaths.release(null);
        resetStatics();
        server = new ContentServer().start();
        app = RuntimeEnvironment.getApplication();
        AppHost.install(app);
    }

    @After
    public void tearDown() throws Exception {
        // What the test started is done before the stand-in stops.
        AppHost.settle(app);
        AppHost.uninstall();
        server.stop();
        StoragePaths.release(null);
        resetStatics();
    }

    /**
     * Clears the sign-in, the saved main screen and current activity, the activity list and the
     * channel tag. ChannelMainActivity's instance field is set to null through reflection with
     * access checks turned off.
     */
    private static void resetStatics() throws Exception {
        WebTestHost.signOut();
        WebTestHost.setStatic(LocalMainActivity.class, "activeInstance", null);
        WebTestHost.setStatic(CMActivity.class, "currentActivity", null);
        CMActivity.activityList.clear();
        ChannelMainActivity.channelTag = null;
        Field instance = ChannelMainActivity.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Opens the channel and lets its tab switch (300 ms later) run. */
    private ActivityController<ChannelMainActivity> open(String channel) {
        Intent intent = new Intent(app, ChannelMainActivity.class).putExtra("CHANNEL_TAG_KEY", channel);
        ActivityController<ChannelMainActivity> controller =
                Robolectric.buildActivity(ChannelMainActivity.class, intent).setup();
        // Moves the paused looper's clock 300 ms ahead and runs everything due by then, including
        // the delayed tab switch. A plain idle() would leave those delayed messages queued.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        return controller;
    }

    /**
     * Depth-first search that checks the view itself before its children, in child order. Returns
     * the first WebView found, or null when there is none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads the last URL handed to the WebView under content_view, as Robolectric's shadow records
     * it, so navigation can be checked without any page loading.
     */
    private static String loadedUrl(ChannelMainActivity activity) {
        return shadowOf(webView(activity.findViewById(R.id.content_view))).getLastLoadedUrl();
    }

    @Test
    public void bottomTabsOfThePictureChannelOpenTheirPages() {
        ActivityController<ChannelMainActivity> controller = open("2");
        ChannelMainActivity activity = controller.get();
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation_view);

        // Channel "2" builds three bottom tabs and opens the first tab's page at start.
        assertEquals(3, tabs.getChildCount());
        assertEquals("http://portal.example/cbc/p/photo_pic.jsp?vt=3", loadedUrl(activity));

        // Clicks the second tab's inner layout. The new URL and the focused tab tag are read only
        // after the looper has idled.
        tabs.getChildAt(1).findViewById(R.id.bottom_navigation_layout).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals("http://portal.example/cbc/p/baoyue_pic.jsp?vt=3", loadedUrl(activity));
        assertEquals("TAB_TAG_MONTH", tabs.getFocusTab());

        // Releasing the back key finishes the channel screen. The controller then takes it through
        // the rest of its lifecycle.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void eachBottomTabOfTheListeningChannelOpensItsPage() {
        ChannelMainActivity activity = open("5").get();
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation_view);

        // Channel "5" starts on its first page, and each of the other two tabs loads its own page
        // in turn.
        assertEquals("http://wap.bookstore.example/rbc/p/zonghesy.jsp?vt=3&ftl_edition_id=", loadedUrl(activity));
        tabs.getChildAt(1).findViewById(R.id.bottom_navigation_layout).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("http://wap.bookstore.example/rbc/p/tsfl.jsp?vt=3", loadedUrl(activity));
        tabs.getChildAt(2).findViewById(R.id.bottom_navigation_layout).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("http://wap.bookstore.example/rbc/p/sort.jsp?vt=3", loadedUrl(activity));
    }

    @Test
    public void magazineChannelShowsTwoTitlesEachOpeningItsPage() {
        ChannelMainActivity activity = open("3").get();
        TextView right = activity.findViewById(R.id.double_title_right_text);

        assertEquals("http://portal.example/mbc/p/zzsy.jsp?vt=3", loadedUrl(activity));
        // Channel "3" shows the two-title header instead of the bookstore button, and its right
        // title opens the picture page.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.double_title_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.titlebar_button_bookstore).getVisibility());
        assertEquals(app.getString(R.string.title_pic_recommend), right.getText().toString());

        right.performClick();

        assertEquals("http://portal.example/cbc/p/photo_pic.jsp?vt=3", loadedUrl(activity));
    }

    @Test
    public void aCityChangeLoadsTheWeatherWhoseButtonOpensItsPage() {
        ChannelMainActivity activity = open("2").get();

        // The broadcast action is the refresh constant with the package name appended.
        app.sendBroadcast(new Intent("CHANGE_CITY_REFRESH_ACTIONcom.solraren.client"));

        // The weather button opens the detail page named by the weather reply.
        String[] opened = new String[1];
        // Presses the weather button on every poll and keeps the URL extra of the page it starts,
        // stopping once that extra is set. getNextStartedActivity removes each intent, so every
        // poll reads only its own. The one-element array carries the value out of the lambda.
        MainLooperWait.until(() -> {
            activity.onWeatherClickListener();
            Intent page = shadowOf(activity).getNextStartedActivity();
            opened[0] = page.getStringExtra("URL");
            return opened[0] != null;
        });
        assertEquals("http://portal.example/bbc/p/weather.jsp?city=harbour", opened[0]);
        // The weather picture named by the reply is fetched from the content server too.
        File picture = new File(StoragePaths.getLocalPath("http://portal.example/bbc/weather/rain.png"));
        MainLooperWait.until(picture::exists);
    }

    @Test
    public void searchButtonOpensTheWebSearchOfTheChannel() {
        ChannelMainActivity activity = open("2").get();

        activity.findViewById(R.id.titlebar_button_search).performClick();

        // The search screen is told, through the channel extra, which channel opened it.
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("2", search.getStringExtra("channel"));
    }

    @Test
    public void feedbackOnTheErrorViewOpensTheFeedbackScreen() throws Exception {
        // Before the channel opens, the database is opened, the main screen is built and the host
        // idled, and sign-in through WebTestHost must return 1. showErrorView then brings up the
        // error view directly, without a failed load.
        TestDatabase.open();
        Robolectric.buildActivity(LocalMainActivity.class).setup();
        AppHost.idle(app);
        assertEquals(1, WebTestHost.signIn(app));
        ChannelMainActivity activity = open("2").get();
        activity.showErrorView();

        activity.findViewById(R.id.loading_data_error_feedback).performClick();

        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentIssue.class.getName(), feedback.getComponent().getClassName());
    }
}
