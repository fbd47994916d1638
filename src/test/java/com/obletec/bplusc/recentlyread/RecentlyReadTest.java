/*
 * Robolectric tests for the recently-read shelf block and full list, run against a started content
 * server, the app host and an open test database. Local positions are saved straight through
 * SystemBookmarkManager. Server positions are sent through AddBookmarkPresenter or a ReaderScreen
 * session. The tests then open the main screen or RecentlyReadMoreActivity and check titles,
 * order, deletion, refresh and the reader intents. Sign-in and the static activity references are
 * cleared before and after each test, so no test inherits a user or an activity.
 */
package com.obletec.bplusc.recentlyread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.SystemBookmarkManager;
import com.obletec.bplusc.book.TestDatabase;
import com.obletec.bplusc.view.BookInfo;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.daoframework.SystemBookmark;
import com.obletec.bplusc.presenter.AddBookmarkPresenter;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.ReaderScreen;
import com.obletec.bplusc.web.WebTestHost;
import com.solraren.client.R;
import com.solraren.server.AppHost;
import com.solraren.server.ContentServer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Recently read: the shelf's block shows the book read last; the full list merges the reading
 * positions kept on the content server with the local ones, deletes, refreshes, and opens a book
 * in its reader.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentlyReadTest {

    private ContentServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        resetStatics();
        server = new ContentServer().start();
        app = RuntimeEnvironment.getApplication();
        AppHost.install(app);
        TestDatabase.open();
    }

    @After
    public void tearDown() {
        // Settling comes first, while the host and server are still in place.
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

    /** The reading position the local reader keeps when it leaves a book. */
    private static void readLocally(String contentId, String name, long when) {
        SystemBookmark mark = new SystemBookmark();
        mark.setContentId(contentId);
        mark.setContentName(name);
        mark.setContentType("1");
        // Every local position points at chapter 2. The when value sets both the read time and the
        // update time, and the shelf block shows the book with the larger time.
        mark.setChapterId(ContentServer.chapterId(contentId, 2));
        mark.setChapterName("Chapter 2");
        mark.setChapterNum(2L);
        mark.setLastReadTime(when);
        mark.setUpdateTime(when);
        SystemBookmarkManager.getInstance().saveBookmark(mark);
    }

    /** The reading position BookReader reports to the server when it leaves a book. */
    private void readOnline(String contentId) throws InterruptedException {
        Bundle bundle = new Bundle();
        bundle.putString("contentID", contentId);
        bundle.putString("chapterID", ContentServer.chapterId(contentId, 3));
        bundle.putInt("position", 5);
        bundle.putInt("isResponse", 0);
        AppHost.Replies replies = new AppHost.Replies();
        new AddBookmarkPresenter(app, replies).sendRequest(bundle);
        // The presenter's answer reaches replies through the main looper, and the test requires
        // arg1 of the first message to be 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, replies.next().arg1);
    }

    private static ListView list(RecentlyReadMoreActivity activity) {
        return (ListView) activity.findViewById(R.id.bookstore_monthly_pay_more_list);
    }

    /**
     * Takes the title from the BookInfo the adapter holds at that row, so order checks do not
     * depend on row views.
     */
    private static String title(ListView list, int row) {
        return ((BookInfo) list.getAdapter().getItem(row)).title;
    }

    /** The list screen, once the server's positions have come and been merged. */
    private RecentlyReadMoreActivity openList(int rows) {
        RecentlyReadMoreActivity activity = Robolectric.buildActivity(RecentlyReadMoreActivity.class).setup().get();
        // The wait ends only when the adapter exists and holds exactly the expected number of
        // rows, which is after the server's positions have been merged.
        WebTestHost.idleUntil(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == rows);
        return activity;
    }

    /** The recently-read block on the main screen's shelf, shown with the book read last. */
    private RecentlyReadBlock shelfBlockShowing(LocalMainActivity main, String bookName) throws Exception {
        AppHost.idle(app);
        // After idling, the block is read by reflection from the shelf controller's
        // recentlyReadBlock field.
        Field shelfBlock = main.getBookShelfController().getClass().getDeclaredField("recentlyReadBlock");
        shelfBlock.setAccessible(true);
        RecentlyReadBlock block = (RecentlyReadBlock) shelfBlock.get(main.getBookShelfController());
        assertEquals(View.VISIBLE, block.getVisibility());
        assertEquals(bookName,
                ((TextView) block.findViewById(R.id.recently_read_block_content_name)).getText().toString());
        return block;
    }

    @Test
    public void shelfBlockShowsTheBookReadLastAndOpensIt() throws Exception {
        // With read times 2000 and 1000, the block shows the book read at 2000.
        readLocally(ContentServer.FREE_BOOK, "The Quiet Harbour", 2000L);
        readLocally(ContentServer.CHARGED_BOOK, "The Salt Road", 1000L);
        LocalMainActivity main = Robolectric.buildActivity(LocalMainActivity.class).setup().get();

        RecentlyReadBlock block = shelfBlockShowing(main, "The Quiet Harbour");

        // The left part opens that book in BookReader, and the entry part opens the full list.
        block.findViewById(R.id.recently_read_block_layout_left).performClick();
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(BookReader.class.getName(), reader.getComponent().getClassName());
        assertEquals(ContentServer.FREE_BOOK, reader.getStringExtra("CONTENT_ID_TAG"));

        block.findViewById(R.id.recently_read_block_entry_layout).performClick();
        assertEquals(RecentlyReadMoreActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shelfBlockShowsAComicReadLastWithoutAPageAsItsFirstPage() throws Exception {
        readLocally(ContentServer.CHARGED_BOOK, "The Salt Road", 1000L);
        // a comic's position kept without a chapter number
        SystemBookmark comic = new SystemBookmark();
        comic.setContentId(ContentServer.FREE_BOOK);
        comic.setContentName("The Quiet Harbour");
        // Content type "2" with no chapter number set. The chapter line then reads as page 1, with
        // the two book_mark_page_name strings placed around the 1.
        comic.setContentType("2");
        comic.setChapterId(ContentServer.chapterId(ContentServer.FREE_BOOK, 1));
        comic.setChapterName("Chapter 1");
        comic.setLastReadTime(2000L);
        comic.setUpdateTime(2000L);
        SystemBookmarkManager.getInstance().saveBookmark(comic);
        LocalMainActivity main = Robolectric.buildActivity(LocalMainActivity.class).setup().get();

        RecentlyReadBlock block = shelfBlockShowing(main, "The Quiet Harbour");
        assertEquals("Chapter 1 " + main.getString(R.string.book_mark_page_name_1) + 1
                        + main.getString(R.string.book_mark_page_name_2),
                ((TextView) block.findViewById(R.id.recently_read_block_chapter_name)).getText().toString());
    }

    @Test
    public void listMergesTheServersPositionsWithTheLocalOnes() throws Exception {
        // One local position at time 1000 and one saved on the server after sign-in. The merged
        // list puts the server's book first.
        readLocally(ContentServer.FREE_BOOK, "The Quiet Harbour", 1000L);
        AppHost.signIn(app, ContentServer.ACCOUNT, ContentServer.PASSWORD);
        readOnline(ContentServer.CHARGED_BOOK);

        ListView list = list(openList(2));

        assertEquals("The Salt Road", title(list, 0));
        assertEquals("The Quiet Harbour", title(list, 1));
    }

    @Test
    public void itemOpensInItsReader() throws Exception {
        AppHost.signIn(app, ContentServer.ACCOUNT, ContentServer.PASSWORD);
        readOnline(ContentServer.CHARGED_BOOK);
        RecentlyReadMoreActivity activity = openList(1);

        ListView list = list(activity);
        // The click goes through the ListView so its item listener runs. The reader receives
        // chapter 3, which readOnline saved.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookReader.class.getName(), reader.getComponent().getClassName());
        assertEquals(ContentServer.CHARGED_BOOK, reader.getStringExtra("CONTENT_ID_TAG"));
        assertEquals(ContentServer.chapterId(ContentServer.CHARGED_BOOK, 3), reader.getStringExtra("CHAPTER_ID_TAG"));
    }

    @Test
    public void deletingAnItemDeletesItsPositionOnTheServer() throws Exception {
        // Reading two books through ReaderScreen leaves a server position for each, so the list
        // opens with two rows.
        ReaderScreen reader = ReaderScreen.with(server);
        reader.signIn();
        reader.open(ContentServer.FREE_BOOK, 2);
        reader.leave();
        reader.open(ContentServer.CHARGED_BOOK, 1);
        reader.leave();
        RecentlyReadMoreActivity activity = openList(2);
        ListView list = list(activity);

        // The long press opens a menu dialog and its delete entry opens a confirm dialog, so
        // getLatestDialog is read a second time to find the positive button.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_linearlayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reader_dialog_positive).performClick();
        WebTestHost.idleUntil(() -> list.getAdapter().getCount() == 1);

        // Deleting row 0 removes CHARGED_BOOK, which was read last, so only FREE_BOOK remains.
        assertEquals(ContentServer.FREE_BOOK, ((BookInfo) list.getAdapter().getItem(0)).contentId);
        // the server no longer lists it
        assertEquals(ContentServer.FREE_BOOK, ((BookInfo) list(openList(1)).getAdapter().getItem(0)).contentId);
    }

    @Test
    public void pullToRefreshBringsPositionsSavedSince() throws Exception {
        AppHost.signIn(app, ContentServer.ACCOUNT, ContentServer.PASSWORD);
        readOnline(ContentServer.CHARGED_BOOK);
        RecentlyReadMoreActivity activity = openList(1);
        // This position is saved after the list has loaded, so it shows only once the refresh asks
        // the server again.
        readOnline(ContentServer.LISTENING_BOOK);

        // The refresh is started directly on the RecentlyReadMoreView found in the window, without
        // a pull gesture.
        find(activity.getWindow().getDecorView(), RecentlyReadMoreView.class).pullRefreshStart();
        WebTestHost.idleUntil(() -> list(activity).getAdapter().getCount() == 2);

        // both saved within the same second on the server: either may come first
        assertTrue(title(list(activity), 0).equals("Night Rain, Read Aloud")
                || title(list(activity), 1).equals("Night Rain, Read Aloud"));
    }

    /**
     * Depth-first search that checks the view itself before its children. Returns the first view
     * of the given class, or null when none matches.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
