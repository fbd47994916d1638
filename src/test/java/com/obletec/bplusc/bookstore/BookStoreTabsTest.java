/*
 * Checks the bookstore view on the main screen's bottom bar. Once WebTestHost.signIn succeeds,
 * tapping a tab tag loads that tab's URL into the bookstore's WebView and updates getCurrentTab;
 * before that, the tap leaves page and tab unchanged and a loading fragment appears. setUp starts
 * a ContentServer, installs AppHost, opens the test database and runs AsyncTasks inline before
 * building LocalMainActivity, so the store and its WebView exist when each test begins. Static
 * activity references are cleared before and after each test so every test gets a fresh main
 * screen.
 */
package com.obletec.bplusc.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.TestDatabase;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.web.CommonWebPage;
import com.obletec.bplusc.web.WebTestHost;
import com.solraren.server.AppHost;
import com.solraren.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The bookstore's five tabs on the main screen's bottom bar: each loads its page in the
 * bookstore's web page once the user is signed in; before that a tab leads to sign-in instead.
 */
@RunWith(RobolectricTestRunner.class)
public class BookStoreTabsTest {

    private ContentServer server;
    private Application app;
    private LocalMainActivity main;
    private BookStoreMainView store;
    /**
     * This is the first WebView found inside the store's view; every tab load is read from this
     * one view.
     */
    private WebView page;

    @Before
    public void setUp() throws Exception {
        // Statics are also cleared here, so a test that ended without its tearDown cannot leak
        // into this one.
        resetStatics();
        server = new ContentServer().start();
        app = RuntimeEnvironment.getApplication();
        AppHost.install(app);
        TestDatabase.open();
        // Each AsyncTask's background work runs directly on the calling thread, so requests finish
        // inside the test; their results are still posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = Robolectric.buildActivity(LocalMainActivity.class).setup().get();
        // Lets the work queued while the activity was set up finish before the store view is
        // fetched.
        AppHost.idle(app);
        store = main.getBookStoreView();
        page = DailySignTest.webView(store.getView());
    }

    @After
    public void tearDown() throws Exception {
        // Drains pending web work while the activity and server are still up, before statics are
        // cleared and the server stops.
        WebTestHost.settle(app);
        resetStatics();
        AppHost.uninstall();
        server.stop();
    }

    private static void resetStatics() {
        WebTestHost.signOut();
        // setStatic reaches the fields by name, so these strings must follow any rename in the app
        // classes.
        WebTestHost.setStatic(LocalMainActivity.class, "activeInstance", null);
        WebTestHost.setStatic(CMActivity.class, "currentActivity", null);
        CMActivity.activityList.clear();
    }

    /**
     * Finds the tab by its view tag, clicks it and idles the main looper so posted loads run. It
     * returns the WebView's last loaded URL, which stays the earlier one when the tap loads
     * nothing.
     */
    private String tap(String tabTag) {
        store.getBottomNavigationView().findViewWithTag(tabTag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void eachTabLoadsItsPage() {
        // A return of 1 is the successful sign-in that every tab load below depends on.
        assertEquals(1, WebTestHost.signIn(app));

        assertEquals("http://wap.bookstore.example/rbc/p/tsfl.jsp?vt=3", tap("TAB_TAG_CLASSIFICATION"));
        assertEquals(1, store.getCurrentTab());
        assertEquals("http://wap.bookstore.example/rbc/p/sort.jsp?vt=3", tap("TAB_TAG_RANK"));
        assertEquals(2, store.getCurrentTab());
        assertEquals("http://wap.bookstore.example/rbc/p/faxiansy.jsp?vt=3", tap("TAB_TAG_FIND"));
        assertEquals(3, store.getCurrentTab());
        // the personal page names how the user signed in (3: account and password)
        assertEquals("http://wap.bookstore.example/hbc/p/MyPHomepage.jsp?vt=3&ftl_loginType=3", tap("TAB_TAG_PERSONAL"));
        assertEquals(4, store.getCurrentTab());
        // Only the prefix is fixed, because this test does not pin the edition id appended after
        // ftl_edition_id=.
        assertTrue(tap("TAB_TAG_RECOMMEND").startsWith("http://wap.bookstore.example/rbc/p/zonghesy.jsp?vt=3&ftl_edition_id="));
        assertEquals(0, store.getCurrentTab());
    }

    @Test
    public void beforeSignInATabStartsSigningInInsteadOfLoading() {
        // This is the URL loaded at startup; an unchanged last URL after the tap shows that the
        // tab did not load.
        String first = shadowOf(page).getLastLoadedUrl();

        assertEquals(first, tap("TAB_TAG_CLASSIFICATION"));
        assertEquals(0, store.getCurrentTab());
        // the sign-in's loading screen covers the main screen
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("loading"));
    }

    @Test
    public void bookLinkInTheBookstoreOpensItsPageAndPageLinksStay() {
        WebViewClient client = shadowOf(page).getWebViewClient();
        String book = "http://wap.reader.example/rbc/p/content.jsp?vt=3&bid=" + ContentServer.FREE_BOOK;

        // true means the client handled the URL itself instead of letting the WebView load it; it
        // starts a CommonWebPage with the URL in the "URL" extra.
        assertTrue(client.shouldOverrideUrlLoading(page, book));

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonWebPage.class.getName(), opened.getComponent().getClassName());
        assertEquals(book, opened.getStringExtra("URL"));
        // the bookstore's own tab pages load in place
        String tab = "http://wap.bookstore.example/rbc/p/sort.jsp?vt=3&ftl_isTab=1";
        // The return value is not checked; what matters is that the WebView's last URL becomes
        // this tab URL.
        client.shouldOverrideUrlLoading(page, tab);
        assertEquals(tab, shadowOf(page).getLastLoadedUrl());
    }
}
