/*
 * Checks the online reader's store actions, reached through its "more" panel: handing the book to
 * the downloads, giving a month ticket, offering a gift, and the purchase page of a charged
 * chapter. Most tests sign in first with ReaderScreen.signIn, but the charged-chapter test does
 * not. Results are read from the request names the ContentServer logs, from the records in
 * DownloadDataManager's shared store, and from the activities the reader starts, as its
 * Robolectric shadow records them. Downloads and replies arrive asynchronously, so every check on
 * their state runs inside waitFor.
 */
package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import android.view.View;

import com.obletec.bplusc.book.DownloadDataManager;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.reader.ui.PresentBook;
import com.solraren.client.R;
import com.solraren.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The online reader's ties to the store: downloading the book, charged chapters, month tickets. */
@RunWith(RobolectricTestRunner.class)
public class BookReaderStoreTest {

    private ReaderScreen screen;

    @Before
    public void setUp() throws Exception {
        screen = ReaderScreen.start();
    }

    @After
    public void tearDown() throws Exception {
        screen.stop();
    }

    /** An item of the tools bar's "more" panel. */
    private void clickMore(BookReader reader, ChapterLoadResult item) {
        // The more button opens the panel, and the item is found there by its ChapterLoadResult
        // tag; the item must be visible, so an item the reader hides for this book fails here
        // instead of being clicked.
        screen.click(ChapterLoadResult.MOREBUTTON);
        View view = reader.moreView.findViewWithTag(item);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        // Waits for any chapter load that the item starts.
        screen.settle();
    }

    /**
     * The chapters offered for download ("downloadAttribute" 1) are asked for as a preset book
     * (batchDownloadFascicle): the book and each of its chapters get a download record; they end
     * finished, each chapter's with its file.
     */
    @Test
    public void theBookIsHandedToTheDownloadsFromTheReader() throws Exception {
        screen.signIn();
        BookReader reader = screen.open(ContentServer.FREE_BOOK, 1);
        clickMore(reader, ChapterLoadResult.DOWNLOAD);
        // Three chapter records means every chapter was recorded; the book's own record has no
        // chapter id and is not counted.
        screen.waitFor(() -> chaptersDownloaded(ContentServer.FREE_BOOK).size() == 3);

        // The book's own record is keyed by its content id alone.
        assertNotNull(DownloadDataManager.getInstance().getTaskByKey(ContentServer.FREE_BOOK));
        // The chapter records come back in chapter order 1, 2, 3, as getAllTasks lists them.
        assertEquals(Arrays.asList(ContentServer.chapterId(ContentServer.FREE_BOOK, 1),
                ContentServer.chapterId(ContentServer.FREE_BOOK, 2), ContentServer.chapterId(ContentServer.FREE_BOOK, 3)),
                chaptersDownloaded(ContentServer.FREE_BOOK));
        assertTrue(screen.server.received().contains("batchDownloadFascicle"));
        // the book's record and each chapter's end finished, each chapter with its file
        screen.waitFor(() -> DownloadDataManager.getInstance().getTaskByKey(ContentServer.FREE_BOOK).downloadState
                == DownloadState.DOWNLOAD_FINISH.ordinal());
        // Each chapter's record must reach DOWNLOAD_FINISH before its filePath is read; the file's
        // UTF-8 text begins with its title, for example "Chapter 2" when n is 2.
        for (int n = 1; n <= 3; n++) {
            // Declared inside the loop so that the waitFor lambdas can capture it.
            String chapterId = ContentServer.chapterId(ContentServer.FREE_BOOK, n);
            screen.waitFor(() -> DownloadDataManager.getInstance().findByContentAndChapter(ContentServer.FREE_BOOK,
                    chapterId).downloadState == DownloadState.DOWNLOAD_FINISH.ordinal());
            File file = new File(DownloadDataManager.getInstance().findByContentAndChapter(ContentServer.FREE_BOOK,
                    chapterId).filePath);
            assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith("Chapter " + n));
        }
    }

    /** The chapter ids of the download records of a book. */
    private static List<String> chaptersDownloaded(String contentId) {
        List<String> chapters = new ArrayList<String>();
        // Every task is cast to BookInfo, so a task of another type fails the test with a
        // ClassCastException; records with no chapter id, such as the book's own, are skipped, and
        // the list keeps getAllTasks' order.
        for (Object task : DownloadDataManager.getInstance().getAllTasks()) {
            BookInfo book = (BookInfo) task;
            if (contentId.equals(book.contentId) && book.chapterId != null) {
                chapters.add(book.chapterId);
            }
        }
        return chapters;
    }

    @Test
    public void aMonthTicketIsGivenToTheBook() throws Exception {
        screen.signIn();
        BookReader reader = screen.open(ContentServer.FREE_BOOK, 1);
        clickMore(reader, ChapterLoadResult.TICKETBUTTON);
        // The toast comes after the server's reply, so waitFor runs until any toast is shown, and
        // its text is compared afterwards.
        screen.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(reader.getString(R.string.submit_minthly_ticket_successed), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.server.received().contains("submitMonthlyTicket"));
    }

    /** A book sold whole ("chargeMode" 1) offers the gift item, which opens the gift screen for it. */
    @Test
    public void aBookSoldWholeIsOfferedAsAGift() throws Exception {
        screen.signIn();
        // The account is marked paid on the server before the book is opened.
        screen.server.markPaid(ContentServer.ACCOUNT);
        BookReader reader = screen.open(ContentServer.WHOLE_BOOK, 1);
        clickMore(reader, ChapterLoadResult.PRESENTBUTTON);

        // The gift item starts PresentBook with the book's content id, read from the shadow's
        // record of started activities.
        Intent gift = shadowOf(reader).getNextStartedActivity();
        assertEquals(PresentBook.class.getName(), gift.getComponent().getClassName());
        assertEquals(ContentServer.WHOLE_BOOK, gift.getStringExtra("CONTENT_ID_TAG"));
    }

    @Test
    public void aChargedChapterOpensItsPurchasePageAndUnpaidStaysClosed() throws Exception {
        // Chapter 2 of the charged book; no account is signed in during this test.
        String sold = ContentServer.chapterId(ContentServer.CHARGED_BOOK, 2);
        BookReader reader = screen.open(ContentServer.CHARGED_BOOK, 1);
        // Two forward turns reach chapter 1's last page, and the third tap crosses into the sold
        // chapter; that tap is not settled, and waitFor watches for the purchase page started for
        // a result instead.
        screen.forward();
        screen.forward();
        screen.tapForward();
        screen.waitFor(() -> shadowOf(reader).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(ChapterProductRichInfo.class.getName(), started.intent.getComponent().getClassName());
        ContentProductInfo product = (ContentProductInfo) started.intent.getSerializableExtra("CONTENT_PRODUCT_INFO");
        assertEquals(sold, product.getChapterId());
        // The current page buffer holds no page, so none of the sold chapter is drawn before it is
        // bought.
        assertNull("nothing of the sold chapter is on screen", screen.shownPage());

        // The purchase screen is built from the same intent the reader started, and its buy button
        // is pressed.
        ChapterProductRichInfo purchase = Robolectric.buildActivity(ChapterProductRichInfo.class, started.intent)
                .setup().get();
        ReaderScreen.buttonWithText(purchase.getWindow().getDecorView(), purchase.getString(R.string.reader_product_buy)).performClick();
        screen.waitFor(purchase::isFinishing);
        assertEquals(ChapterProductRichInfo.RESULT_FAILED, shadowOf(purchase).getResultCode());

        // Hands the purchase's result code and intent back to the reader as a finished activity
        // would; the reader then finishes, and its current chapter is still chapter 1.
        shadowOf(reader).receiveResult(started.intent, shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());
        screen.waitFor(reader::isFinishing);
        assertEquals(ContentServer.chapterId(ContentServer.CHARGED_BOOK, 1), reader.currentChapter2.getChapterId());
    }
}
