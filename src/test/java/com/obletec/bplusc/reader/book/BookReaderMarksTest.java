/*
 * Checks the online reader's bookmarks, its shelf record and the reading position it keeps,
 * through ReaderScreen and the content server. serverBookmarks asks the server directly with a
 * BookmarkRequest whose replies land in an AppHost.Replies queue, so the tests see what the server
 * holds, not only the reader's state. Marks are made by pulling the page down and are sent when
 * the reader is left, which is why each leave is followed by a wait on the server's received
 * request names. Reopening takes an intent built the way the bookmark list builds one, with the
 * position in CHAPTER_NUM_TAG.
 */
package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.book.ShelfBookmarkManager;
import com.obletec.bplusc.book.SystemBookmarkManager;
import com.obletec.bplusc.daoframework.ShelfBookmark;
import com.obletec.bplusc.daoframework.SystemBookmark;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.recentlyread.BookmarkRequest;
import com.solraren.server.AppHost;
import com.solraren.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** The online reader's bookmarks, its shelf record and the reading position it keeps. */
@RunWith(RobolectricTestRunner.class)
public class BookReaderMarksTest {

    private static final String BOOK = ContentServer.FREE_BOOK;
    /**
     * The server's id for the book's first chapter. Every mark and shelf record in these tests
     * lands in it.
     */
    private static final String FIRST = ContentServer.chapterId(BOOK, 1);

    private ReaderScreen screen;

    @Before
    public void setUp() throws Exception {
        screen = ReaderScreen.start();
    }

    @After
    public void tearDown() throws Exception {
        screen.stop();
    }

    /** The account's bookmarks in the book, as the server lists them (getUserBookmark). */
    @SuppressWarnings("unchecked")
    private List<Map<String, String>> serverBookmarks() throws InterruptedException {
        AppHost.Replies replies = new AppHost.Replies();
        BookmarkRequest request = new BookmarkRequest(screen.app, BOOK, replies);
        // Idling the main looper lets the request be sent and its reply posted before the queue is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Message reply = replies.next();
        // A reply whose arg1 is not 0 fails here, before its data is parsed.
        assertEquals(0, reply.arg1);
        return request.parseBookmarks((ResponseData) reply.obj);
    }

    @Test
    public void aBookmarkPulledOnAPageIsKeptListedOpenedAndRemoved() throws Exception {
        screen.signIn();
        BookReader reader = screen.open(BOOK, 1);
        // The mark is made on the chapter's second page, which the reopened view below shows as
        // paragraph 2.
        screen.forward();
        screen.pullDown();
        assertTrue(reader.toolsBar.bookmarkButton.isSelected());
        // The page before carries no mark, so the bookmark button goes unselected there.
        screen.back();
        assertFalse(reader.toolsBar.bookmarkButton.isSelected());
        screen.leave();
        // The mark reaches the server only after the reader is left.
        screen.waitFor(() -> screen.server.received().contains("addUserBookmark"));

        List<Map<String, String>> marks = serverBookmarks();
        assertEquals(1, marks.size());
        assertEquals(FIRST, marks.get(0).get("chapterID"));

        // opened at the bookmark, as the bookmark list opens the reader
        Intent atMark = ReaderScreen.bookIntent(BOOK, FIRST);
        // The server's location value becomes the reader's starting position.
        atMark.putExtra("CHAPTER_NUM_TAG", Integer.parseInt(marks.get(0).get("location")));
        reader = screen.open(atMark);
        // An effectively final copy, because the lambda below cannot capture reader, which is
        // reassigned.
        BookReader shown = reader;
        // The mark's state is known only after the reader has synced with the server, so the
        // button is checked after this wait.
        screen.waitFor(() -> shown.bookmarkSynced);
        assertTrue(screen.shownText(), screen.shownText().contains("chapter 1, paragraph 2"));
        assertTrue(reader.toolsBar.bookmarkButton.isSelected());

        // Pulling down on a marked page removes the mark, which is sent as deleteUserBookmark on
        // leaving.
        screen.pullDown();
        assertFalse(reader.toolsBar.bookmarkButton.isSelected());
        screen.leave();
        screen.waitFor(() -> screen.server.received().contains("deleteUserBookmark"));
        assertTrue(serverBookmarks().isEmpty());
    }

    /** The book was put on the shelf before signing in: its record is the guest's ("00001"). */
    @Test
    public void theBookAddedToTheShelfKeepsThePlaceReadOnLeavingAndReopensThere() throws Exception {
        // A guest record on the shelf for the book before sign-in.
        ShelfBookmark guests = new ShelfBookmark();
        guests.setContentId(BOOK);
        guests.setUserId("00001");
        ShelfBookmarkManager.getInstance().insertBookmark(guests);
        screen.signIn();
        BookReader reader = screen.open(BOOK, 1);
        screen.click(ChapterLoadResult.ADDTOBOOKSHELF);

        ShelfBookmark shelf = ShelfBookmarkManager.getInstance().findByKey(BOOK);
        assertEquals(FIRST, shelf.getChapterId());
        // Adding to the shelf while signed in moves the guest's record to the account id instead
        // of making a second one.
        assertEquals("the record moves to the account", AppConfig.getAccountId(), shelf.getUserId());
        assertTrue(reader.toolsBar.shelfAction.isSelected());

        // a tap on the page hides the tools bar; the next taps turn the page
        screen.toggleTools();
        screen.forward();
        screen.forward();
        String read = screen.shownText();
        assertTrue(read, read.contains("chapter 1, paragraph 3"));
        // Requests are counted before leaving, so the wait below looks only at requests sent after
        // this point.
        int requestsBefore = screen.server.received().size();
        screen.leave();

        // the place read: the recently-read record, the result for the screen below, the server
        SystemBookmark recent = SystemBookmarkManager.getInstance().findByKey(BOOK);
        assertEquals(FIRST, recent.getChapterId());
        Intent result = shadowOf(reader).getResultIntent();
        // The position in the recently-read record and the one handed back to the screen below
        // must agree.
        assertEquals(recent.getPosition().intValue(), result.getIntExtra("CHAPTER_NUM_TAG", -1));
        screen.waitFor(() -> screen.server.received().subList(requestsBefore, screen.server.received().size())
                .contains("addUserBookmark"));

        Intent again = ReaderScreen.bookIntent(BOOK, recent.getChapterId());
        again.putExtra("CHAPTER_NUM_TAG", recent.getPosition().intValue());
        screen.open(again);
        // Opening at the kept chapter and position must show the very text that was on screen when
        // the reader was left.
        assertEquals(read, screen.shownText());
    }
}
