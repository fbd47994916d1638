/*
 * Exercises CommonWebPage in Robolectric against a local ContentServer. It covers opening a URL,
 * showing the page once loaded, link routing, the error page, dragging a book page in, broadcasts
 * and the back press. Each test builds the page with a URL extra through open, then drives the
 * WebViewClient or the activity by hand. It then reads back what the shadow WebView loaded or
 * which activity was started. Static state is cleared before and after every test, and tearDown
 * settles the app's loopers before the server stops.
 */
package com.obletec.bplusc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.TestDatabase;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.dragview.LoadingActivity;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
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

import java.util.HashMap;

/**
 * CommonWebPage, the page that the bookstore, search and push open a URL in. The WebView runs no
 * page here: the page's callbacks are its WebView client's, called as the WebView calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonWebPageTest {

    /**
     * The page that most tests open; its book id is ContentServer.FREE_BOOK.
     */
    private static final String BOOK_PAGE = "http://wap.reader.example/rbc/p/content.jsp?vt=3&bid="
            + ContentServer.FREE_BOOK;

    private ContentServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Cleared first, so a singleton or sign-in left behind by an earlier test class does not
        // reach this one.
        resetStatics();
        server = new ContentServer().start();
        app = RuntimeEnvironment.getApplication();
        AppHost.install(app);
        TestDatabase.open();
    }

    @After
    public void tearDown() {
        // Settling comes before the statics are reset and the server stops, so late replies land
        // while the server and host still exist.
        WebTestHost.settle(app);
        resetStatics();
        AppHost.uninstall();
        server.stop();
    }

    /**
     * Package-visible so the bridge test can reuse it. Through reflection it clears the sign-in,
     * the main screen's instance, the current activity, the page instance, the saved success URL
     * and the activity list.
     */
    static void resetStatics() {
        WebTestHost.signOut();
        WebTestHost.setStatic(LocalMainActivity.class, "activeInstance", null);
        WebTestHost.setStatic(CMActivity.class, "currentActivity", null);
        WebTestHost.setStatic(CommonWebPage.class, "mInstance", null);
        WebTestHost.setStatic(JSWebView.class, "mSuccessUrl", null);
        CMActivity.activityList.clear();
    }

    /**
     * setup takes the activity through create, start and resume, with the URL in its "URL" extra.
     */
    static CommonWebPage open(Application app, String url) {
        return Robolectric.buildActivity(CommonWebPage.class, new Intent(app, CommonWebPage.class).putExtra("URL", url))
                .setup().get();
    }

    static String loaded(CommonWebPage page) {
        // The last URL the shadow recorded from loadUrl; content loaded as data is not counted
        // here.
        return shadowOf(page.mWebView).getLastLoadedUrl();
    }

    @Test
    public void pageOpensItsUrlAndShowsItOnceLoaded() {
        CommonWebPage page = open(app, BOOK_PAGE);
        assertEquals(BOOK_PAGE, loaded(page));
        // The WebView stays hidden until the page reports that it has finished.
        assertEquals(View.INVISIBLE, page.mWebView.getVisibility());

        WebViewClient client = shadowOf(page.mWebView).getWebViewClient();
        // Started, then finished, in the order the WebView itself would call them.
        client.onPageStarted(page.mWebView, BOOK_PAGE, null);
        client.onPageFinished(page.mWebView, BOOK_PAGE);

        assertEquals(View.VISIBLE, page.mWebView.getVisibility());
        // the loading hint is taken off the page
        assertNull(page.mLogionLoadingHintView.getParent());
    }

    @Test
    public void pageWithoutUrlCloses() {
        // With no "URL" extra, the page finishes during setup.
        CommonWebPage page = Robolectric.buildActivity(CommonWebPage.class).setup().get();

        assertTrue(page.isFinishing());
    }

    @Test
    public void linksLoadInPlaceTabLinksOpenANewPageAndSmsLinksTheMessenger() {
        CommonWebPage page = open(app, BOOK_PAGE);
        WebViewClient client = shadowOf(page.mWebView).getWebViewClient();

        String next = "http://wap.reader.example/rbc/p/comments.jsp?vt=3&bid=" + ContentServer.FREE_BOOK;
        // true means the page took over the link, here by loading it in the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(page.mWebView, next));
        assertEquals(next, loaded(page));

        String tab = "http://wap.reader.example/rbc/p/sort.jsp?vt=3&ftl_isTab=2";
        // A link carrying ftl_isTab opens a new CommonWebPage, with the link as its "URL" extra,
        // instead of loading in place.
        client.shouldOverrideUrlLoading(page.mWebView, tab);
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(CommonWebPage.class.getName(), opened.getComponent().getClassName());
        assertEquals(tab, opened.getStringExtra("URL"));

        client.shouldOverrideUrlLoading(page.mWebView, "sms:10658080");
        Intent sms = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The sms: scheme becomes smsto: with the same number, sent as an ACTION_SENDTO intent.
        assertEquals("smsto:10658080", sms.getDataString());
        // Neither the tab link nor the sms link was loaded in place, so the last load is still the
        // plain link.
        assertEquals(next, loaded(page));
    }

    @Test
    public void failedLoadShowsTheErrorPage() {
        CommonWebPage page = open(app, BOOK_PAGE);

        // The error callback replaces the page with data whose base URL is the error.html asset.
        shadowOf(page.mWebView).getWebViewClient().onReceivedError(page.mWebView, -2, "no host", BOOK_PAGE);

        assertEquals("file:///android_asset/error.html", shadowOf(page.mWebView).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(page.mIsErrorPage);
        // The WebView is made visible, so the error page shows even though the page never
        // finished.
        assertEquals(View.VISIBLE, page.mWebView.getVisibility());
    }

    /** Drags the book page in with the book its script names; returns the reader the loading screen opens. */
    private Intent readerOpenedByDraggingIn(HashMap<String, String> params) {
        CommonWebPage page = open(app, BOOK_PAGE);
        page.setActivityParams(params);
        assertTrue(page.canDragRight());
        page.onDraginFinished();

        Intent loading = shadowOf(page).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        // The reader is not started directly; its intent travels in the loading screen's
        // "loadingIntent" extra.
        return loading.getParcelableExtra("loadingIntent");
    }

    @Test
    public void bookNamedByThePageOpensInItsReaderWhenDraggedIn() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("contentID", ContentServer.LISTENING_BOOK);
        // Content type "5" sends the book to ListeningBookActivity rather than BookReader.
        params.put("contentType", "5");
        params.put("chapterID", ContentServer.chapterId(ContentServer.LISTENING_BOOK, 2));
        params.put("contentName", "Night Rain, Read Aloud");

        // the page's script names its book; dragging the page in opens it
        Intent reader = readerOpenedByDraggingIn(params);
        assertEquals(ListeningBookActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(ContentServer.LISTENING_BOOK, reader.getStringExtra("CONTENT_ID_TAG"));
        // The chapter named in the params is passed on unchanged as CHAPTER_ID_TAG.
        assertEquals(ContentServer.chapterId(ContentServer.LISTENING_BOOK, 2), reader.getStringExtra("CHAPTER_ID_TAG"));
        assertEquals("Night Rain, Read Aloud", reader.getStringExtra("BOOKNAME_TAG"));
    }

    @Test
    public void bookNamedWithoutItsTypeOpensInTheBookReaderWhenDraggedIn() {
        // the page's script names its book but not its type
        HashMap<String, String> params = new HashMap<String, String>();
        // With no contentType given, the book goes to BookReader.
        params.put("contentID", ContentServer.FREE_BOOK);
        params.put("contentName", "The Quiet Harbour");

        Intent reader = readerOpenedByDraggingIn(params);
        assertEquals(BookReader.class.getName(), reader.getComponent().getClassName());
        assertEquals(ContentServer.FREE_BOOK, reader.getStringExtra("CONTENT_ID_TAG"));
        assertEquals("The Quiet Harbour", reader.getStringExtra("BOOKNAME_TAG"));
    }

    @Test
    public void broadcastsCloseThePageOrLoadAVoiceSearch() {
        CommonWebPage page = open(app, BOOK_PAGE);

        app.sendBroadcast(new Intent("VOICESEARCH").putExtra("KEYWORD", "harbour")
                .putExtra("URL", "http://wap.reader.example/rbc/p/t_search.jsp?vt=3"));
        // Broadcasts are delivered through the main looper, so it is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // The keyword is appended to the broadcast's URL as "&kw=harbour", and the result is
        // loaded in place.
        assertEquals("http://wap.reader.example/rbc/p/t_search.jsp?vt=3&kw=harbour", loaded(page));

        // The finish action carries the package name as a suffix, so only this app's broadcast
        // closes the page.
        app.sendBroadcast(new Intent("FINISH_COMMON_WEB_PAGEcom.solraren.client"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void backBeforeThePageLoadedClosesIt() {
        CommonWebPage page = open(app, BOOK_PAGE);

        // Called before any page callback has run, back finishes the page.
        page.onBackClickListener();

        assertTrue(page.isFinishing());
    }
}
