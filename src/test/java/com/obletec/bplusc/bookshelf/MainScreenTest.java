/*
 * Robolectric tests of the main screen's top-level behaviour: title-bar switching between shelf
 * and bookstore, the listening shortcut, the staged back-key exit, and the routing of intents
 * handed to an already running main activity. Each test builds a fresh Launcher in setUp and stops
 * it in tearDown. Data is seeded through ShelfTest's static helpers or the player broadcaster
 * before the activity starts. After each click, key press or delivered intent the test calls
 * launcher.settle(), and only then asserts. Started activities are never launched; their intents
 * are read back from Robolectric's queue of next started activities.
 */
package com.obletec.bplusc.bookshelf;

import static com.obletec.bplusc.bookshelf.ShelfTest.shelfBook;
import static com.obletec.bplusc.bookshelf.ShelfTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.listeningbook.PlayerBroadcaster;
import com.solraren.client.R;
import com.solraren.server.ContentServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Built anew before every test and stopped after it; every test reaches the app, the activity
     * controller and settle() through it.
     */
    Launcher launcher;

    @Before
    public void setUp() throws Exception {
        launcher = new Launcher();
    }

    @After
    public void tearDown() throws Exception {
        launcher.stop();
    }

    @Test
    public void theTitleBarSwitchesBetweenShelfAndBookstoreAndOpensTheMenu() throws Exception {
        // Seeded into the shelf bookmarks before start, so the round trip below can end by
        // expecting exactly this one title on the shelf.
        shelfBook(ContentServer.CHARGED_BOOK, "The Salt Road");
        LocalMainActivity main = launcher.startOnShelf();
        View shelf = main.getBookShelfView();
        assertTrue(main.isBookShelfTab());

        // The menu button opens the bottom menu while the shelf tab stays the current one.
        shelf.findViewById(R.id.titlebar_button_menu).performClick();
        launcher.settle();
        assertTrue(main.getBookShelfController().getBottomMenu().isMenuShown());

        // The bookstore button switches tabs, and the bookstore's own shelf button brings the
        // shelf back. The shelf view fetched before the trip is still the one whose titles are
        // read at the end.
        shelf.findViewById(R.id.titlebar_button_bookstore).performClick();
        launcher.settle();
        assertTrue(main.isBookStoreTab());
        main.getBookStoreView().getView().findViewById(R.id.btn_book_shelf).performClick();
        launcher.settle();
        assertTrue(main.isBookShelfTab());
        assertEquals(Arrays.asList("The Salt Road"), texts(shelf, R.id.book_name));
    }

    @Test
    public void theListeningButtonReturnsToTheBookLastListenedTo() throws Exception {
        // The last-listened book and chapter are set and broadcast before start, so the listening
        // button has a book to return to when the screen is built.
        PlayerBroadcaster.setContext(launcher.app);
        PlayerBroadcaster.setBookId(ContentServer.LISTENING_BOOK);
        PlayerBroadcaster.setBookName("Night Rain, Read Aloud");
        PlayerBroadcaster.setChapterId(ContentServer.chapterId(ContentServer.LISTENING_BOOK, 2));
        PlayerBroadcaster.setChapterName("Chapter 2");
        PlayerBroadcaster.send();
        LocalMainActivity main = launcher.returningUser().start();

        // After this tab switch, the listening button in the shelf title bar is expected to be
        // shown.
        main.getBookStoreView().switchTab(3);
        launcher.settle();
        View listening = main.getBookShelfView().findViewById(R.id.titlebar_button_listening);
        assertTrue(listening.isShown());
        listening.performClick();
        // Other activities may have been queued before the listening screen, so the queue is
        // drained up to the first ListeningBookActivity intent. If none is queued, next ends as
        // null and the extras read below throw a NullPointerException instead of failing an
        // assertion.
        Intent next = shadowOf(launcher.app).getNextStartedActivity();
        while (next != null && !ListeningBookActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(launcher.app).getNextStartedActivity();
        }
        // The started intent carries the broadcast book id and chapter name under the reader's tag
        // keys.
        assertEquals(ContentServer.LISTENING_BOOK, next.getStringExtra("CONTENT_ID_TAG"));
        assertEquals("Chapter 2", next.getStringExtra("CHAPTER_NAME_TAG"));
    }

    @Test
    public void backLeavesArrangeModeFirstThenExitsOnlyWhenPressedTwice() throws Exception {
        shelfBook(ContentServer.CHARGED_BOOK, "The Salt Road");
        LocalMainActivity main = launcher.startOnShelf();
        // After the menu item with action 83, arrange mode is expected to be on, and the
        // assertions below start from that state.
        ShelfMenuTest.menu(launcher, main, 83);
        assertTrue(AppConfig.isArrangeMode());

        // The first back only leaves arrange mode and shows the normal shelf title bar again; it
        // neither toasts nor finishes.
        back(main);
        assertFalse(AppConfig.isArrangeMode());
        assertTrue(main.getBookShelfView().findViewById(R.id._title_bar_bookshelf).isShown());
        // The second back shows the quit toast but keeps the activity running; only the third back
        // finishes it.
        back(main);
        assertEquals(main.getString(R.string.toast_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
        // Finishing is expected to leave CMActivity's list of activities empty.
        assertTrue(CMActivity.activityList.isEmpty());
    }

    @Test
    public void intentsFromANotificationAWakeUpAndASharePageOpenTheirContent() throws Exception {
        shelfBook(ContentServer.FREE_BOOK, "The Quiet Harbour");
        LocalMainActivity main = launcher.startOnShelf();
        // Start-up intents are cleared, so the first intent read below is the one the notification
        // produced.
        shadowOf(launcher.app).clearNextStartedActivities();

        // a finished download's notification opens the book in its reader
        Intent notice = new Intent(launcher.app, LocalMainActivity.class)
                .putExtra("is_from_notification", true).putExtra("notification_contentType", 1)
                .putExtra("CONTENT_ID_TAG", ContentServer.FREE_BOOK).putExtra("BOOKNAME_TAG", "The Quiet Harbour")
                .putExtra("PATH", "/books/400001");
        // The notification intent names a downloaded book and its PATH. The reader started from it
        // is expected to get the same PATH and a DOWNLOAD_FLAG of true.
        deliver(notice);
        launcher.settle();
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(BookReader.class.getName(), reader.getComponent().getClassName());
        assertEquals("/books/400001", reader.getStringExtra("PATH"));
        assertTrue(reader.getBooleanExtra("DOWNLOAD_FLAG", false));
        // the main content shown again starts no second recommended-books task
        assertFalse(Launcher.preloading());

        // a wake-up message that returns to the bookstore
        deliver(new Intent(launcher.app, LocalMainActivity.class)
                .putExtra("from_sms_wakeup", true).putExtra("return_bookstore", true));
        launcher.settle();
        // A wake-up intent with return_bookstore switches the shown tab to the bookstore.
        assertTrue(main.isBookStoreTab());

        // a book shared from a web page lands on the shelf
        deliver(new Intent(launcher.app, LocalMainActivity.class)
                .putExtra("isFromSharePage", true).putExtra("CONTENT_TYPE_TAG", "1")
                .putExtra("CONTENT_ID_TAG", ContentServer.CHARGED_BOOK)
                .putExtra("CHAPTER_ID_TAG", ContentServer.chapterId(ContentServer.CHARGED_BOOK, 1))
                .putExtra("BOOKNAME_TAG", "The Salt Road"));
        // The share-page intent adds the shared book as a shelf bookmark, switches back to the
        // shelf tab and toasts that the bookmark was added. The check uses contains, because the
        // free book seeded earlier stays on the shelf as well.
        launcher.settle();
        assertTrue(main.isBookShelfTab());
        assertEquals(main.getString(R.string.abstract_addshelfbookmark_from_bs_successed),
                ShadowToast.getTextOfLatestToast());
        assertTrue(texts(main.getBookShelfView(), R.id.book_name).contains("The Salt Road"));
    }

    /** As the platform hands a new intent to the singleTask launcher in front: paused, then resumed. */
    private void deliver(Intent intent) {
        // The same controller the launcher built is reused, so the intent reaches the activity
        // instance the test holds as main.
        launcher.controller.pause().newIntent(intent).resume();
    }

    private void back(LocalMainActivity main) {
        // Both the down and the up event are dispatched, as a real key press delivers them. The
        // settle afterwards lets the toast or finish appear before the caller's assertions.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        launcher.settle();
    }
}
