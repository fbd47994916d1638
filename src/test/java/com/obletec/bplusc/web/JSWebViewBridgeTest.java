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
import android.widget.CheckBox;

import com.obletec.bplusc.book.TestDatabase;
import com.obletec.bplusc.book.model.BookInfo;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/**
 * What the bookstore page's script asks of the client through its web view (JSWebView): the
 * WebView runs no script here, so each test makes the call the script's bridge makes.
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
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        WebTestHost.settle(app);
        CommonWebPageTest.resetStatics();
        AppHost.uninstall();
        server.stop();
    }

    @Test
    public void pageAskingForSignInSignsInAndReopensThePageItNamed() {
        LocalMainActivity main = Robolectric.buildActivity(LocalMainActivity.class).setup().get();
        AppHost.idle(app);
        assertEquals(1, WebTestHost.signIn(app));
        CommonWebPage page = CommonWebPageTest.open(app, BOOK_PAGE);
        String success = "http://wap.bookstore.example/hbc/p/MyPHomepage.jsp?vt=3";
        JSWebView.mSuccessUrl = success;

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
        WebTestHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ReaderDialog
                && ShadowDialog.getLatestDialog().isShowing());

        // the sign-in failure's retry dialog, and no page reopened
        android.widget.TextView text = (android.widget.TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.alert_offline_text);
        assertEquals(app.getString(R.string.login_fail_text1), text.getText().toString());
        assertEquals(null, shadowOf(LocalMainActivity.getInstance()).getNextStartedActivity());
    }

    @Test
    public void bookOnTheDeviceOpensInThePaperReader() {
        CommonWebPage page = CommonWebPageTest.open(app, BOOK_PAGE);
        BookInfo paper = new BookInfo();
        paper.contentId = "900001";
        paper.path = "/sdcard/papers/900001.meb";
        paper.paperName = "Harbour Daily";
        CommonDialog dialog = new CommonDialog(page, 0, 2);
        dialog.show();

        new JSWebViewOpenPaperListener(page.mWebView, paper, dialog).onClick(null);

        Intent reader = shadowOf(page).getNextStartedActivity();
        assertEquals(MnPaperReader.class.getName(), reader.getComponent().getClassName());
        assertTrue(reader.getBooleanExtra("MN_PAPER_FROM_LOCAL_MEB", false));
        assertEquals("900001", reader.getStringExtra("MN_PAPER_MEB_CONTENT_ID"));
        assertEquals("/sdcard/papers/900001.meb", reader.getStringExtra("MN_PAPER_MEB_PATH"));
        assertEquals("Harbour Daily", reader.getStringExtra("MN_PAPER_MEB_PAPER_NAME"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void confirmedDownloadStartsAndTheOptOutIsKept() {
        Robolectric.buildActivity(LocalMainActivity.class).setup();
        AppHost.idle(app);
        assertEquals(1, WebTestHost.signIn(app));
        CommonWebPage page = CommonWebPageTest.open(app, BOOK_PAGE);
        BookInfo book = new BookInfo();
        book.contentId = ContentServer.FREE_BOOK;
        book.bookName = "The Quiet Harbour";
        book.contentType = "1";
        java.util.ArrayList<BookInfo> books = new java.util.ArrayList<BookInfo>();
        books.add(book);
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putSerializable("datas", books);
        bundle.putString("contentType", "1");
        bundle.putInt("DownloadType", 1);
        CheckBox notAgain = new CheckBox(page);
        notAgain.setChecked(true);
        CommonDialog dialog = new CommonDialog(page, 0, 2);
        dialog.show();

        new JSWebViewDownloadConfirmListener(page.mWebView, bundle, notAgain, dialog).onClick(null);
        WebTestHost.idleUntil(() -> server.received().contains("downloadContent"));

        assertTrue(app.getSharedPreferences("JSWebView", Context.MODE_PRIVATE).getBoolean("not_prompt", false));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void confirmedActionLoadsItsUrl() {
        CommonWebPage page = CommonWebPageTest.open(app, BOOK_PAGE);
        HashMap<String, String> params = new HashMap<String, String>();
        String action = "http://wap.reader.example/rbc/p/order.jsp?vt=3&bid=" + ContentServer.CHARGED_BOOK;
        params.put("confirmAction", action);
        CommonDialog dialog = new CommonDialog(page, 0, 2);
        dialog.show();

        new JSWebViewConfirmActionListener(page.mWebView, dialog, params).onClick(null);

        assertEquals(action, shadowOf(page.mWebView).getLastLoadedUrl());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void statisticsCarryTheUserNetworkAndChannel() throws Exception {
        Robolectric.buildActivity(LocalMainActivity.class).setup();
        AppHost.idle(app);
        assertEquals(1, WebTestHost.signIn(app));
        CommonWebPage page = CommonWebPageTest.open(app, BOOK_PAGE);
        com.obletec.statistics.event.StatParams params = new com.obletec.statistics.event.StatParams();
        params.setContentId(ContentServer.FREE_BOOK);

        new JSWebViewStatParamsListener(page.mWebView).onEvent(params);

        assertEquals(com.obletec.bplusc.login.LoginModel.getUserId(), field(params, "userId"));
        assertEquals(com.obletec.bplusc.preferences.AppConfig.getChannelId(), field(params, "channelId"));
        assertEquals(com.obletec.bplusc.httpservice.network.NetworkState.getNetworkTypeName(), field(params, "networkType"));
        // the page's own content fields are not passed on
        assertEquals("", field(params, "contentId"));
    }

    /** A field of the statistics SDK's stand-in, which has no getters. */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void coverCheckFetchesTheCoverAndRefreshesTheShelf() {
        CommonWebPage page = CommonWebPageTest.open(app, BOOK_PAGE);
        page.mWebView.mBigLogo = "http://wap.reader.example/cover/" + ContentServer.FREE_BOOK + ".png";
        boolean[] refreshed = shelfRefreshes();

        new JSWebViewNetworkCheckTask(page.mWebView).execute();
        WebTestHost.idleUntil(() -> refreshed[0]);

        assertTrue(refreshed[0]);
    }

    /** Set when the shelf is told to refresh. */
    private boolean[] shelfRefreshes() {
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
        CommonWebPage page = CommonWebPageTest.open(app, BOOK_PAGE);
        page.mWebView.mBigLogo = "http://wap.reader.example/cover/" + ContentServer.FREE_BOOK + ".png";
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        new JSWebViewNetworkCheckTask(page.mWebView).execute();

        assertEquals(app.getString(R.string.network_error_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shelfUpdateRefreshesTheShelf() {
        CommonWebPage page = CommonWebPageTest.open(app, BOOK_PAGE);

        boolean[] refreshed = shelfRefreshes();

        new JSWebViewUpdateShelfTask(page.mWebView).execute();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(refreshed[0]);
    }
}
