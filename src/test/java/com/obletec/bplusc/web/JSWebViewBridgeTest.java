/*
 * Drives the JSWebView object that CommonWebPage registers under the name "client", calling its
 * methods as the page's script would. It then answers the CommonDialog each call shows. Bridge
 * calls hand their work to the main looper, so each test idles it, or waits with
 * WebTestHost.idleUntil when a request thread must answer first. Tests that need an account build
 * LocalMainActivity and sign in before opening the page, because a page reopened after sign-in is
 * started from the main screen. Static state, the server and the host are set up and torn down as
 * in CommonWebPageTest.
 */
package com.obletec.bplusc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.obletec.bplusc.book.TestDatabase;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.ui.CommonDialog;
import com.obletec.bplusc.reader.ui.ReaderDialog;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * What the bookstore page's script asks of the client through its web view (JSWebView): the
 * WebView runs no script here, so each test calls the object registered on the web view as the
 * page's script would, and answers the dialog that the call shows.
 */
@RunWith(RobolectricTestRunner.class)
public class JSWebViewBridgeTest {

    private static final String BOOK_PAGE = "http://wap.reader.example/rbc/p/content.jsp?vt=3&bid="
            + ContentServer.FREE_BOOK;

    private ContentServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        CommonWebPageTest.resetStatics();
        server = new ContentServer().start();
        app = RuntimeEnvironment.getApplication();
        AppHost.install(app);
        TestDatabase.open();
        // AsyncTask work runs inline on the calling thread, so background steps finish before the
        // test reads their results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Same order as CommonWebPageTest: settle first, then statics, host and server.
        WebTestHost.settle(app);
        CommonWebPageTest.resetStatics();
        AppHost.uninstall();
        server.stop();
    }

    /** The object that the page's script reaches, as registered on the page's web view. */
    private static JSWebView bridge(CommonWebPage page) {
        // The cast holds only while the page registers a JSWebView under "client".
        return (JSWebView) shadowOf(page.mWebView).getJavascriptInterface("client");
    }

    /** A book page that a signed-in reader opened from the main screen. */
    private CommonWebPage signedInPage() {
        // The main screen is built first, and AppHost.idle lets its start-up work finish before
        // signing in.
        Robolectric.buildActivity(LocalMainActivity.class).setup();
        AppHost.idle(app);
        // 1 is the what that LoginModel answers with on success.
        assertEquals(1, WebTestHost.signIn(app));
        return CommonWebPageTest.open(app, BOOK_PAGE);
    }

    /** Lets the call reach the main thread and presses the confirm button of the dialog it shows. */
    private static CommonDialog confirmDialog() {
        // The dialog is shown from the main looper, so idling comes before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        // The positive button is the confirm button on each CommonDialog used here.
        dialog.findViewById(R.id.reader_dialog_positive).performClick();
        return dialog;
    }

    @Test
    public void pageAskingForSignInReopensThePageItNamed() {
        CommonWebPage page = signedInPage();
        String success = "http://wap.bookstore.example/hbc/p/MyPHomepage.jsp?vt=3";

        // When signed in, login with a success URL closes the page, and the main screen opens that
        // URL in a new CommonWebPage.
        bridge(page).login(success);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(page.isFinishing());
        Intent reopened = shadowOf(LocalMainActivity.getInstance()).getNextStartedActivity();
        assertEquals(CommonWebPage.class.getName(), reopened.getComponent().getClassName());
        assertEquals(success, reopened.getStringExtra("URL"));
    }

    @Test
    public void autoSignInAfterARetryReopensThePageItNamed() {
        LocalMainActivity main = Robolectric.buildActivity(LocalMainActivity.class).setup().get();
        AppHost.idle(app);
        assertEquals(1, WebTestHost.signIn(app));
        CommonWebPage page = CommonWebPageTest.open(app, BOOK_PAGE);
        String success = "http://wap.bookstore.example/hbc/p/MyPHomepage.jsp?vt=3";
        // The static success URL must be set before message 202 is sent, as it names the page to
        // reopen.
        JSWebView.mSuccessUrl = success;

        // Message 202 starts the automatic sign-in on the page's handler. Its request runs on
        // another thread, so the test waits until the main screen has started something.
        page.mWebView.mDialogHandler.sendEmptyMessage(202);
        WebTestHost.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);

        assertTrue(page.isFinishing());
        Intent reopened = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonWebPage.class.getName(), reopened.getComponent().getClassName());
        assertEquals(success, reopened.getStringExtra("URL"));
    }

    @Test
    public void signInThatFailsShowsTheSignInFailure() {
        Robolectric.buildActivity(LocalMainActivity.class).setup();
        AppHost.idle(app);
        assertEquals(1, WebTestHost.signIn(app));
        CommonWebPage page = CommonWebPageTest.open(app, BOOK_PAGE);
        JSWebView.mSuccessUrl = "http://wap.bookstore.example/hbc/p/MyPHomepage.jsp?vt=3";
        // the content server can't be reached: the proxy points at a closed port
        int port = server.port();
        server.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));

        page.mWebView.mDialogHandler.sendEmptyMessage(202);
        // Both checks must hold: the latest dialog is a ReaderDialog and it is already showing.
        WebTestHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ReaderDialog
                && ShadowDialog.getLatestDialog().isShowing());

        // the sign-in failure's retry dialog, and no page reopened
        android.widget.TextView text = (android.widget.TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.alert_offline_text);
        assertEquals(app.getString(R.string.login_fail_text1), text.getText().toString());
        // null means the main screen started nothing, so no page was reopened after the failure.
        assertEquals(null, shadowOf(LocalMainActivity.getInstance()).getNextStartedActivity());
    }

    @Test
    public void bookOnTheDeviceOpensInThePaperReader() {
        CommonWebPage page = CommonWebPageTest.open(app, BOOK_PAGE);

        // openPaper shows a dialog with the given prompt; the reader starts only once it is
        // confirmed.
        bridge(page).openPaper("900001", "/sdcard/papers/900001.meb", "Harbour Daily", "Open Harbour Daily?");
        CommonDialog dialog = confirmDialog();

        Intent reader = shadowOf(page).getNextStartedActivity();
        assertEquals(MnPaperReader.class.getName(), reader.getComponent().getClassName());
        // The local-file flag, id, path and paper name reach the reader unchanged.
        assertTrue(reader.getBooleanExtra("MN_PAPER_FROM_LOCAL_MEB", false));
        assertEquals("900001", reader.getStringExtra("MN_PAPER_MEB_CONTENT_ID"));
        assertEquals("/sdcard/papers/900001.meb", reader.getStringExtra("MN_PAPER_MEB_PATH"));
        assertEquals("Harbour Daily", reader.getStringExtra("MN_PAPER_MEB_PAPER_NAME"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void confirmedDownloadStartsAndTheOptOutIsKept() {
        CommonWebPage page = signedInPage();

        bridge(page).downloadContent(ContentServer.FREE_BOOK, "The Quiet Harbour", "1", "Download it?");
        shadowOf(Looper.getMainLooper()).idle();
        // Ticking the checkbox before confirming is what stores the opt-out.
        ShadowDialog.getLatestDialog().findViewById(R.id.DialogLinearLayout_checkbox).performClick();
        CommonDialog dialog = confirmDialog();
        // The download request goes out on another thread, so the test waits until the server has
        // logged a request containing "downloadContent".
        WebTestHost.idleUntil(() -> server.received().contains("downloadContent"));

        // The opt-out is kept as "not_prompt" in the "JSWebView" shared preferences.
        assertTrue(app.getSharedPreferences("JSWebView", Context.MODE_PRIVATE).getBoolean("not_prompt", false));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void confirmedActionLoadsItsUrl() {
        CommonWebPage page = CommonWebPageTest.open(app, BOOK_PAGE);
        String action = "http://wap.reader.example/rbc/p/order.jsp?vt=3&bid=" + ContentServer.CHARGED_BOOK;

        // confirm shows the message and, once confirmed, loads the action URL in the same WebView.
        bridge(page).confirm("Order it?", action);
        CommonDialog dialog = confirmDialog();

        assertEquals(action, shadowOf(page.mWebView).getLastLoadedUrl());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void statisticsCarryTheUserNetworkAndChannel() {
        CommonWebPage page = signedInPage();
        // Clears the sign-in's logs, so the first "Analytics" entry is this event.
        ShadowLog.clear();

        bridge(page).onEvent("bookstore_share");

        String event = ShadowLog.getLogsForTag("Analytics").get(0).msg;
        // The message is the event name, then the user id, network type name and channel id as the
        // app reports them, and finally an empty contentId.
        assertTrue(event, event.startsWith("bookstore_share userId=" + com.obletec.bplusc.login.LoginModel.getUserId()
                + " networkType=" + com.obletec.bplusc.httpservice.network.NetworkState.getNetworkTypeName()
                + " channelId=" + com.obletec.bplusc.preferences.AppConfig.getChannelId()
                + " contentId= "));
    }

    @Test
    public void coverCheckFetchesTheCoverAndRefreshesTheShelf() {
        CommonWebPage page = signedInPage();
        // Registered before the call, so the refresh broadcast cannot be missed.
        boolean[] refreshed = shelfRefreshes();

        bridge(page).downloadLogo("http://wap.reader.example/cover/" + ContentServer.FREE_BOOK + ".png");
        // The cover is fetched on another thread; the wait ends when the shelf broadcast arrives.
        WebTestHost.idleUntil(() -> refreshed[0]);

        assertTrue(refreshed[0]);
    }

    /** Set when the shelf is told to refresh. */
    private boolean[] shelfRefreshes() {
        // An array, so the receiver can set the flag and the test can read it back.
        final boolean[] refreshed = new boolean[1];
        app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshed[0] = true;
            }
        }, new android.content.IntentFilter("refresh_bookshelf_broadcast"));
        return refreshed;
    }

    @Test
    public void coverCheckOfflineOnlySaysSo() {
        CommonWebPage page = signedInPage();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        bridge(page).downloadLogo("http://wap.reader.example/cover/" + ContentServer.FREE_BOOK + ".png");
        shadowOf(Looper.getMainLooper()).idle();

        // Offline, the call only toasts the network error hint.
        assertEquals(app.getString(R.string.network_error_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shelfUpdateRefreshesTheShelf() {
        CommonWebPage page = signedInPage();
        boolean[] refreshed = shelfRefreshes();

        // updateBookShelf leads to the shelf refresh broadcast once the main looper has run.
        bridge(page).updateBookShelf();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(refreshed[0]);
    }
}
