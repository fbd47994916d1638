/*
 * Drives WebSearchResultPage under Robolectric against a local ContentServer. Each test opens the
 * page with a search intent, then checks what its WebView was told to load and what activities it
 * started. Robolectric's WebView runs no page, so visit calls the page's WebViewClient by hand,
 * first started and then finished. eventsOfVisit collects the Analytics log lines those callbacks
 * write. setUp and tearDown clear the same static activity fields, so an activity left over from
 * one test is not seen by the next.
 */
package com.obletec.bplusc.websearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.TestDatabase;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.web.CommonWebPage;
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
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The search result page: it opens the search's URL, keeps the result pages' own links, opens
 * the books it lists in CommonWebPage, searches again from its title bar, and times the detail
 * pages it leads to. The WebView runs no page here, so the page's callbacks are the WebView
 * client's, called as the WebView calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSearchResultPageTest {

    /**
     * Prefix shared by every expected search URL; tests append the keyword and query. For example,
     * RESULTS + "harbour&ot=1&it=1&st=6&vt=3" is the first results page for "harbour".
     */
    private static final String RESULTS = "http://wap.reader.example/rbc/p/t_search.jsp?&kw=";

    private ContentServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Cleared before each test as well as after, because static fields can still hold
        // activities of an earlier test in the same JVM.
        resetStatics();
        server = new ContentServer().start();
        app = RuntimeEnvironment.getApplication();
        AppHost.install(app);
        TestDatabase.open();
    }

    @After
    public void tearDown() {
        // Settles web work first, while the app host and content server are still in place; the
        // host and server are then taken down in the reverse of setUp's order.
        WebTestHost.settle(app);
        resetStatics();
        AppHost.uninstall();
        server.stop();
    }

    private static void resetStatics() {
        WebTestHost.signOut();
        WebTestHost.setStatic(LocalMainActivity.class, "activeInstance", null);
        WebTestHost.setStatic(CMActivity.class, "currentActivity", null);
        CMActivity.activityList.clear();
    }

    private WebSearchResultPage open(String keyword) {
        // Builds the intent a search sends: the keyword, channel "1" and the URL from
        // buildSearchUrl with "6". setup() runs create, start and resume, so the page's first load
        // is done when it returns.
        Intent intent = new Intent(app, WebSearchResultPage.class).putExtra("Keyword", keyword)
                .putExtra("channel", "1").putExtra("URL", WebSearchActivity.buildSearchUrl(keyword, "6"));
        return Robolectric.buildActivity(WebSearchResultPage.class, intent).setup().get();
    }

    private static String loaded(WebSearchResultPage page) {
        // The last URL the page passed to its WebView's loadUrl, as recorded by the Robolectric
        // shadow.
        return shadowOf(page.webView).getLastLoadedUrl();
    }

    /** The WebView's own run of a page: started, then finished. */
    private static void visit(WebSearchResultPage page, String url) {
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // Both calls use the same URL and a null favicon, as the WebView makes them for one page
        // load.
        client.onPageStarted(page.webView, url, null);
        client.onPageFinished(page.webView, url);
    }

    @Test
    public void resultPageKeepsItsOwnLinksAndOpensBooksInTheWebPage() {
        WebSearchResultPage page = open("harbour");
        assertEquals(RESULTS + "harbour&ot=1&it=1&st=6&vt=3", loaded(page));
        assertEquals("harbour", ((EditText) page.findViewById(R.id.result_search_input)).getText().toString());
        // Once the client has seen the first page start and finish, the WebView must be visible.
        visit(page, loaded(page));
        assertEquals(View.VISIBLE, page.webView.getVisibility());

        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        String next = RESULTS + "harbour&ot=1&it=1&st=6&vt=3&pg=2";
        // A further results page of the same search (pg=2) is overridden: the client returns true
        // and the page loads it itself with loadUrl.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, next));
        assertEquals(next, loaded(page));

        String book = "http://wap.reader.example/rbc/p/content.jsp?vt=3&bid=" + ContentServer.FREE_BOOK;
        // A book's content.jsp link is also overridden, but it opens in a new CommonWebPage with
        // the link as its URL extra. The result page's WebView stays on the pg=2 page.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, book));
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(CommonWebPage.class.getName(), opened.getComponent().getClassName());
        assertEquals(book, opened.getStringExtra("URL"));
        assertEquals(next, loaded(page));
    }

    @Test
    public void searchingAgainFromTheTitleBarLoadsTheNewResults() {
        WebSearchResultPage page = open("harbour");

        ((EditText) page.findViewById(R.id.result_search_input)).setText("Salt");
        // A new word typed in the title bar and searched replaces the results in place, with the
        // same query shape as open gave for "harbour".
        page.findViewById(R.id.result_search_button).performClick();

        assertEquals(RESULTS + "Salt&ot=1&it=1&st=6&vt=3", loaded(page));
    }

    @Test
    public void voiceSearchFromTheTitleBarLoadsTheResultsForTheWordsSaid() throws Exception {
        // Opened with an empty keyword, so whatever ends up in the input can only come from the
        // voice search.
        WebSearchResultPage page = open("");

        WebSearchActivityTest.say(page.findViewById(R.id.result_search_voice), "Salt");

        assertEquals("Salt", ((EditText) page.findViewById(R.id.result_search_input)).getText().toString());
        assertEquals(RESULTS + "Salt&ot=1&it=1&st=6&vt=3", loaded(page));
    }

    @Test
    public void voiceSearchFromTheMainScreenOpensTheResultsAndKeepsTheWord() throws Exception {
        LocalMainActivity main = Robolectric.buildActivity(LocalMainActivity.class).setup().get();
        AppHost.idle(app);

        WebSearchActivityTest.say(main.getBookStoreView().getView().findViewById(R.id.btn_voice), "harbour");

        // The main screen does not load results itself. It starts WebSearchResultPage with the
        // spoken word as VoiceText, and stores the word in the search history as "harbour," with a
        // trailing comma.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebSearchResultPage.class.getName(), intent.getComponent().getClassName());
        assertEquals("harbour", intent.getStringExtra("VoiceText"));
        assertEquals("harbour,", app.getSharedPreferences("history_strs", 0).getString("history", ""));
        WebSearchResultPage page = Robolectric.buildActivity(WebSearchResultPage.class, intent).setup().get();
        assertEquals("http://wap.reader.example/rbc/p/t_search.jsp?&kw=harbour&ot=1&it=1&st=6&vt=3", loaded(page));
    }

    /** The events the page reports while the WebView runs the page. */
    private static List<String> eventsOfVisit(WebSearchResultPage page, String url) {
        // Clearing first means only this visit's events are counted.
        ShadowLog.clear();
        visit(page, url);
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            // The event name is the first space-separated word of the message; a message starting
            // "rate_visMagDetail " gives "rate_visMagDetail".
            events.add(item.msg.split(" ")[0]);
        }
        return events;
    }

    @Test
    public void magazineAndComicDetailPagesAreCountedAsSuch() {
        WebSearchResultPage page = open("harbour");

        List<String> magazine = eventsOfVisit(page, "http://wap.reader.example/mbc/v.jsp?bid=500001");
        // List.contains matches whole names, so rate_visMagDetail and rate_visMagDetailS are
        // checked separately. The list itself is the failure message, showing what was logged.
        assertTrue(magazine.toString(), magazine.contains("rate_visMagDetail") && magazine.contains("rate_visMagDetailS"));
        assertFalse(magazine.toString(), magazine.contains("rate_visComOrImaDe"));

        List<String> comic = eventsOfVisit(page, "http://wap.reader.example/cbc/v.jsp?bid=700001");
        assertTrue(comic.toString(), comic.contains("rate_visComOrImaDe") && comic.contains("rate_visComOrImaDeS"));
        assertFalse(comic.toString(), comic.contains("rate_visMagDetail"));
    }
}
