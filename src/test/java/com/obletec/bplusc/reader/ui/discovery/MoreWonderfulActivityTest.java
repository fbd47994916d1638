/*
 * Robolectric tests for the discovery screen against a started content server. Each test opens
 * MoreWonderfulActivity and waits until its block layout has children. It then sends touches,
 * clicks or failed requests, and checks the block count, title bar, empty view and started
 * intents. The last test builds a ListBlock by hand from DiscoveryContent entries so that each row
 * carries one chosen jump type.
 */
package com.obletec.bplusc.reader.ui.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.paper.pic.MnPaperPicture;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.ui.MainLooperWait;
import com.obletec.bplusc.web.CommonWebPage;
import com.obletec.bplusc.util.StoragePaths;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The discovery list: its blocks from the content server (Contentdatafound.jsp), ten at a time,
 * pull to refresh, the empty hint when no data comes, and the target each item opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreWonderfulActivityTest {

    private ContentServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Storage paths follow the current application, not the one an earlier main screen gave.
        StoragePaths.release(null);
        server = new ContentServer().start();
        app = RuntimeEnvironment.getApplication();
        AppHost.install(app);
    }

    @After
    public void tearDown() {
        // What the test started is done before the stand-in stops.
        AppHost.settle(app);
        AppHost.uninstall();
        server.stop();
        StoragePaths.release(null);
    }

    /**
     * Builds the screen and returns once the first blocks are laid out, whether they came from a
     * reply or from the cache.
     */
    private MoreWonderfulActivity open() {
        MoreWonderfulActivity activity = Robolectric.buildActivity(MoreWonderfulActivity.class).setup().get();
        MainLooperWait.until(() -> activity.hotContentLayout.getChildCount() > 0);
        return activity;
    }

    private static String titleBarText(MoreWonderfulActivity activity) {
        return ((TextView) activity.findViewById(R.id.titlebar_text)).getText().toString();
    }

    /**
     * Sends a one-pointer touch of the given action at x 100 and the given y, with both down time
     * and event time set to now. The event is recycled after dispatch, as events from
     * MotionEvent.obtain should be.
     */
    private static void touch(View view, int action, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void listShowsTenBlocksAndTheRestAfterASwipeUpAtTheBottom() {
        MoreWonderfulActivity activity = open();

        assertEquals("Discover", titleBarText(activity));
        // The first page shows ten blocks, and the swipe below brings the number to twelve.
        assertEquals(10, activity.hotContentLayout.getChildCount());
        assertEquals(View.VISIBLE, activity.updateTimeLayout.getVisibility());

        // Scrolls to the bottom and swipes up from y 500 to 200, which loads the next page. The
        // two added blocks are checked at once, with no looper wait.
        activity.scrollView.scrollTo(0, activity.scrollView.getChildAt(0).getHeight());
        touch(activity.scrollView, MotionEvent.ACTION_DOWN, 500);
        touch(activity.scrollView, MotionEvent.ACTION_MOVE, 400);
        touch(activity.scrollView, MotionEvent.ACTION_UP, 200);

        assertEquals(12, activity.hotContentLayout.getChildCount());
    }

    @Test
    public void pullingDownAtTheTopLoadsTheListAgain() {
        MoreWonderfulActivity activity = open();
        View pullView = ((ViewGroup) activity.findViewById(R.id.more_wonderful_main_layout)).getChildAt(0);

        // A down at y 100 followed by moves to 300 and 600 pulls the first child of the main
        // layout far enough to start a refresh. The second reply's title, "Discover again", shows
        // the list was fetched anew.
        touch(pullView, MotionEvent.ACTION_DOWN, 100);
        touch(pullView, MotionEvent.ACTION_MOVE, 300);
        touch(pullView, MotionEvent.ACTION_MOVE, 600);
        touch(pullView, MotionEvent.ACTION_UP, 600);

        MainLooperWait.until(() -> "Discover again".equals(titleBarText(activity)));
        assertEquals(10, activity.hotContentLayout.getChildCount());
    }

    @Test
    public void aFailedRequestShowsTheLastListOrElseTheEmptyHint() {
        // A first screen, built while the server runs, writes the findData cache file that the
        // later screens fall back on.
        Robolectric.buildActivity(MoreWonderfulActivity.class).setup();
        MainLooperWait.until(() -> new java.io.File(app.getCacheDir(), "findData").exists());
        int port = server.port();
        server.stop();
        // The proxy still points at the stopped server's port: requests fail there.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));

        // With requests failing, the cached list is still shown in full and the empty view stays
        // hidden.
        MoreWonderfulActivity cached = open();
        assertEquals(10, cached.hotContentLayout.getChildCount());
        assertEquals(View.GONE, cached.emptyView.getVisibility());

        // Without the cache file, a failed request leaves nothing to show: the empty view appears
        // and the update-time and block layouts are hidden.
        assertTrue(new java.io.File(app.getCacheDir(), "findData").delete());
        MoreWonderfulActivity empty = Robolectric.buildActivity(MoreWonderfulActivity.class).setup().get();
        MainLooperWait.until(() -> empty.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.updateTimeLayout.getVisibility());
        assertEquals(View.GONE, empty.hotContentLayout.getVisibility());
    }

    @Test
    public void tappingAnItemOpensItsTargetByJumpType() {
        MoreWonderfulActivity activity = open();

        // Block 1: a banner of the free book, jump type 1: its page.
        activity.hotContentLayout.getChildAt(0).performClick();
        // getNextStartedActivity removes the intent it returns, so each later check sees only the
        // next click's activity.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebPage.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("URL").endsWith("bid=" + ContentServer.FREE_BOOK));

        // Block 7: a list of the books from the third on; a text book opens the book reader.
        ViewGroup list = (ViewGroup) activity.hotContentLayout.getChildAt(6);
        // The reader is sent to the book's first chapter, the id that ContentServer.chapterId
        // builds for 1.
        list.getChildAt(1).performClick();
        Intent book = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookReader.class.getName(), book.getComponent().getClassName());
        assertEquals(ContentServer.WHOLE_BOOK, book.getStringExtra("CONTENT_ID_TAG"));
        assertEquals(ContentServer.chapterId(ContentServer.WHOLE_BOOK, 1), book.getStringExtra("CHAPTER_ID_TAG"));

        // ... and the listening book the listening screen.
        list.getChildAt(0).performClick();
        Intent heard = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListeningBookActivity.class.getName(), heard.getComponent().getClassName());
        assertEquals(ContentServer.LISTENING_BOOK, heard.getStringExtra("CONTENT_ID_TAG"));
    }

    /**
     * Builds one discovery entry with the given jump type and jump params. Content type is always
     * "2", and the title names the jump type so the rows can be told apart.
     */
    private static DiscoveryContent content(String jumpType, String contentId, String url, String paperType) {
        DiscoveryContent content = new DiscoveryContent();
        content.setTitle("Item " + jumpType);
        content.setJumpType(jumpType);
        content.setContentType("2");
        JumpParams jump = new JumpParams();
        jump.contentId = contentId;
        jump.url = url;
        jump.type = paperType;
        content.setJumpParams(jump);
        return content;
    }

    @Test
    public void comicMagazineAndPaperItemsOpenTheirReadersAndAnItemWithoutTargetOnlyTellsSo() {
        MoreWonderfulActivity activity = open();
        String paper = "http://wap.reader.example/rbc/p/paper.jsp?id=7";
        DiscoveryItem item = new DiscoveryItem();
        // Six contents give six rows in the ListBlock view, in the order given.
        item.setType(3);
        item.setContents(java.util.Arrays.asList(content("3", "500001", null, null),
                content("4", "500002", null, null), content("6", "500003", paper, "81"),
                content("6", "500004", paper, "80"), content("7", "500005", null, null),
                content("2", null, null, null)));
        ViewGroup rows = (ViewGroup) new ListBlock(activity, item).getView();
        // Expected readers for the first four rows: jump types 3 and 4, then type 6 twice. The two
        // type 6 rows differ only in the params type, "81" or "80".
        String[] opened = { ComicReader.class.getName(), MagazineReader.class.getName(),
                MnPaperPicture.class.getName(), MnPaperReader.class.getName() };

        for (int i = 0; i < opened.length; i++) {
            rows.getChildAt(i).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(opened[i], intent.getComponent().getClassName());
            assertEquals("50000" + (i + 1), intent.getStringExtra("CONTENT_ID_TAG"));
            // Only the paper rows pass their url on; the comic and magazine rows send no URL
            // extra.
            assertEquals(i < 2 ? null : paper, intent.getStringExtra("URL"));
        }

        // Jump type 7 and the type "2" row with empty params each show only a toast, so no
        // activity is left to read afterwards.
        rows.getChildAt(4).performClick();
        assertEquals(app.getString(R.string.discovery_jump_type_inexistence_toast), ShadowToast.getTextOfLatestToast());
        rows.getChildAt(5).performClick();
        assertEquals(app.getString(R.string.discovery_no_content), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
