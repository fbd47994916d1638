/*
 * Tests the daily check-in on the bookstore page. After sign-in, the test calls the bookstore
 * WebView's onPageFinished by hand, which brings up the sign view with its check-in text. The
 * check-in button then leads to a LotteryDialog, whose button starts a SimpleWebPage, or, when the
 * server cannot be reached, to a SignFailureDialog. setUp follows the other bookstore tests but
 * also marks the store guide as already shown. resetStatics replaces the SignInfo singleton
 * through its private constructor so no check-in state passes between tests; webView is a helper
 * that BookStoreTabsTest shares.
 */
package com.obletec.bplusc.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.TestDatabase;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.bookstore.sign.LotteryDialog;
import com.obletec.bplusc.bookstore.sign.SignFailureDialog;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.preferences.LoginPreferences;
import com.obletec.bplusc.web.SimpleWebPage;
import com.obletec.bplusc.web.WebTestHost;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Constructor;

/**
 * Daily check-in: after sign-in SignTask asks the stand-in whether the account may check in
 * today; the bookstore's first page then shows the sign view, and its button checks in and shows
 * the lottery (the stand-in's account reaches its seventh day) or the failure dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DailySignTest {

    private ContentServer server;
    private Application app;
    private LocalMainActivity main;

    @Before
    public void setUp() throws Exception {
        resetStatics();
        server = new ContentServer().start();
        app = RuntimeEnvironment.getApplication();
        AppHost.install(app);
        TestDatabase.open();
        // SignTask's request runs at once on the calling thread, its result on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // a returning user: the bookstore's guide was shown on an earlier start
        LoginPreferences.setStoreScrawlShown(true);
        main = Robolectric.buildActivity(LocalMainActivity.class).setup().get();
        AppHost.idle(app);
    }

    @After
    public void tearDown() throws Exception {
        WebTestHost.settle(app);
        resetStatics();
        AppHost.uninstall();
        server.stop();
    }

    private static void resetStatics() throws Exception {
        WebTestHost.signOut();
        WebTestHost.setStatic(LocalMainActivity.class, "activeInstance", null);
        WebTestHost.setStatic(CMActivity.class, "currentActivity", null);
        CMActivity.activityList.clear();
        // INSTANCE is replaced by a new object made through reflection, because the constructor is
        // private; this drops whatever check-in state the previous test left in it.
        Constructor<SignInfo> fresh = SignInfo.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        WebTestHost.setStatic(SignInfo.class, "INSTANCE", fresh.newInstance());
    }

    /** Signs in and lets the bookstore's first page finish loading: the sign view shows. */
    private SignView signInAndLoadTheBookstore() {
        // A return of 1 means the sign-in succeeded.
        assertEquals(1, WebTestHost.signIn(app));
        String userId = AppConfig.getUserId();
        WebView page = webView(main.getBookStoreView().getView());
        // Robolectric's WebView never finishes a load on its own, so the client's onPageFinished
        // is called with the last loaded URL to run what the end of the page load triggers.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // The sign query's result is delivered on the main looper, so the queue must be idled
        // before the view's visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        SignView sign = main.getBookStoreView().getSignView();
        assertEquals(View.VISIBLE, sign.getVisibility());
        // The two leading spaces and the line break are part of the expected text.
        assertEquals("  Check in today\nWin book tokens",
                ((TextView) sign.findViewById(R.id.checkin_info_txt)).getText().toString());
        // the account is recorded as shown today; its own id stays as it was
        assertEquals(userId, AppConfig.getUserId());
        // With a single account, the recorded signed ids equal that one user id.
        assertEquals(userId, AppConfig.getSignedUserIds());
        return sign;
    }

    @Test
    public void checkingInOnTheSeventhDayOpensTheLotteryPage() {
        SignView sign = signInAndLoadTheBookstore();

        sign.findViewById(R.id.checkin_btn).performClick();
        // Idling delivers the check-in reply, which is what opens the dialog.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowDialog.getLatestDialog() instanceof LotteryDialog);
        LotteryDialog lottery = (LotteryDialog) ShadowDialog.getLatestDialog();
        // A raw ACTION_DOWN at (1,1), with equal down and event times, is enough to start the
        // page, so the button reacts to the touch itself rather than to a full click.
        long now = SystemClock.uptimeMillis();
        View button = lottery.findViewById(R.id.btn_lottery);
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(SimpleWebPage.class.getName(), page.getComponent().getClassName());
        // Only the prefix is fixed; the query after vt=3& is not pinned by this test.
        assertTrue(page.getStringExtra("URL").startsWith("http://wap.reader.example/hbc/p/lottery.jsp?vt=3&"));
    }

    @Test
    public void checkInThatFailsShowsTheFailureDialog() {
        SignView sign = signInAndLoadTheBookstore();
        // the stand-in goes away; the proxy setting still points at its closed port
        int port = server.port();
        server.stop();
        // The JVM-wide HTTP proxy now points at the closed port, so the check-in request cannot
        // connect and the failure path is taken.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));

        sign.findViewById(R.id.checkin_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowDialog.getLatestDialog() instanceof SignFailureDialog);
        // isShowing confirms the dialog was actually shown and not only created.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Searches depth first and returns the first WebView in child order, or null when the tree
     * holds none.
     */
    static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
