/*
 * Starts book and chapter downloads through DownloadContentController as the reader does, and
 * pauses, resumes and deletes through DownloadTask as the bookshelf does. It then checks the
 * record in DownloadDataManager, the file on disk, the requests the server received and every
 * CLIENT_DOWNLOAD_BROADCAST. The server can hold a download open, so that a pause or delete
 * arrives mid-transfer. Those tests settle around the dispatcher thread, release the download,
 * then settle everything. setUp resets the controller singleton and runs AsyncTasks inline so that
 * AppHost.settle covers them.
 */
package com.obletec.bplusc.httpservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.obletec.bplusc.book.DownloadDataManager;
import com.obletec.bplusc.book.TestDatabase;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.solraren.server.AppHost;
import com.solraren.server.ContentServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Book downloads as the readers and the bookshelf start them: DownloadContentController asks the
 * content server for the download (downloadContent), DownloadContentService keeps the record and
 * RequestDispatcher fetches the file; the bookshelf pauses, resumes and deletes through
 * DownloadTask.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadContentControllerTest {

    /** The queue thread that fetches book files (RequestDispatcher). */
    private static final String DISPATCHER = "DOWNLOAD_DISPATCHER";

    private ContentServer server;
    private Application app;
    /**
     * Each CLIENT_DOWNLOAD_BROADCAST's book, the state it had when it came and its db_type (1: a
     * new record, the bookshelf reloads; 0: a state to show).
     */
    private final List<BookInfo> announced = new ArrayList<BookInfo>();
    /**
     * Copied from the BookInfo when each broadcast arrives, so each entry keeps the state of its
     * own broadcast.
     */
    private final List<Integer> announcedStates = new ArrayList<Integer>();
    /**
     * db_type defaults to 0 when the extra is absent.
     */
    private final List<Integer> announcedTypes = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        server = new ContentServer().start();
        app = RuntimeEnvironment.getApplication();
        AppHost.install(app);
        TestDatabase.open();
        // Cleared so that getInstance creates a new controller instead of reusing one from an
        // earlier test.
        DownloadContentController.instance = null;
        // the controller's tasks (BatchDownloadTask) run in place, so settle covers them
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BookInfo book = (BookInfo) intent.getSerializableExtra("downloadData");
                // Broadcasts of this action that carry no downloadData, such as the pause-all one,
                // are ignored here.
                if (book != null) {
                    announced.add(book);
                    announcedStates.add(book.downloadState);
                    announcedTypes.add(intent.getIntExtra("db_type", 0));
                }
            }
        }, new IntentFilter("CLIENT_DOWNLOAD_BROADCASTcom.solraren.client"));
    }

    @After
    public void tearDown() {
        // Released before settling, so a download still held by the server cannot keep settle
        // waiting.
        server.releaseDownloads();
        AppHost.settle(app);
        DownloadContentController.instance = null;
        AppHost.uninstall();
        server.stop();
    }

    /** Starts a download as the book reader does for a whole book (DownloadType 1). */
    public static void startBookDownload(Context context, String contentId, String contentName, String chargeMode) {
        // Only contentID, contentName and chargeMode vary between calls; authorName is always
        // empty and contentType always "1".
        HashMap<String, String> download = new HashMap<String, String>();
        download.put("contentID", contentId);
        download.put("authorName", "");
        download.put("contentName", contentName);
        download.put("chargeMode", chargeMode);
        download.put("contentType", "1");
        ArrayList<BookInfo> datas = new ArrayList<BookInfo>();
        datas.add(DownloadContentController.buildContent(download, 1));
        Bundle bundle = new Bundle();
        bundle.putSerializable("datas", datas);
        bundle.putInt("DownloadType", 1);
        DownloadContentController.getInstance(context).startDownload(bundle);
    }

    /** Sends the bookshelf's request for a book it lists (its record), as BookShelfView does. */
    private void bookshelfAction(String contentId, DownloadAction action) {
        // Uses the stored record, so the action carries the URL and BookInfo the download saved;
        // this is null if the book was never recorded.
        BookInfo book = DownloadDataManager.getInstance().getTaskByKey(contentId);
        Bundle bundle = new Bundle();
        bundle.putString("url", book.downloadUrl);
        bundle.putSerializable("downloadData", book);
        // sendRequest is given no Replies, so results show only in the record and the broadcasts.
        new DownloadTask(app, null, action).sendRequest(bundle);
    }

    private BookInfo record(String contentId) {
        return DownloadDataManager.getInstance().getTaskByKey(contentId);
    }

    @Test
    public void freeBookIsDownloadedToTheEndWithItsFileOnDisk() throws Exception {
        startBookDownload(app, ContentServer.FREE_BOOK, "Book " + ContentServer.FREE_BOOK, "0");
        // settle runs the server request, the record and the file fetch to the end.
        AppHost.settle(app);

        assertEquals(DownloadState.DOWNLOAD_FINISH.ordinal(), record(ContentServer.FREE_BOOK).downloadState);
        int last = announcedStates.size() - 1;
        // The first broadcast has db_type 1; the last has db_type 0 and the finished state.
        assertEquals(1, (int) announcedTypes.get(0));
        assertEquals(0, (int) announcedTypes.get(last));
        assertEquals(DownloadState.DOWNLOAD_FINISH.ordinal(), (int) announcedStates.get(last));
        // The last broadcast's filePath is where the text was written.
        File file = new File(announced.get(last).filePath);
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.startsWith("Chapter 1"));
        assertTrue(text.contains("chapter 3, paragraph 3"));
        // The record's totalSize equals the number of bytes on disk.
        assertEquals(file.length(), record(ContentServer.FREE_BOOK).totalSize);
        // the server is told the download ended
        assertEquals("downloadContentAck", server.received().get(server.received().size() - 1));
    }

    @Test
    public void pausedDownloadStopsAndResumesToTheEnd() throws Exception {
        // Holds the file response open, so the download is mid-transfer when the pause arrives.
        server.holdDownloads();
        startBookDownload(app, ContentServer.FREE_BOOK, "Book " + ContentServer.FREE_BOOK, "0");
        AppHost.settle(app, DISPATCHER);
        // Returns once the server is holding the request, so the pause below finds a running
        // download.
        server.awaitHeldDownload();

        bookshelfAction(ContentServer.FREE_BOOK, DownloadAction.DOWNLOAD_PAUSE);
        AppHost.settle(app, DISPATCHER);
        // Released only after the pause has been handled, so the rest of the response arrives for
        // a download that is already paused.
        server.releaseDownloads();
        AppHost.settle(app);

        assertEquals(DownloadState.DOWNLOAD_PAUSE.ordinal(), record(ContentServer.FREE_BOOK).downloadState);
        File file = new File(announced.get(0).filePath);
        // Nothing was written before the pause, so the file is empty.
        assertEquals(0, file.length());

        // the bookshelf asks again for a paused book it has not ordered (DownloadRequester)
        startBookDownload(app, ContentServer.FREE_BOOK, "Book " + ContentServer.FREE_BOOK, "0");
        AppHost.settle(app);

        assertEquals(DownloadState.DOWNLOAD_FINISH.ordinal(), record(ContentServer.FREE_BOOK).downloadState);
        // The resumed download fills the same file to the end.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                .contains("chapter 3, paragraph 3"));
    }

    @Test
    public void pauseAllStopsTheDownloadAndTellsTheBookshelf() throws Exception {
        final List<Integer> pauseAll = new ArrayList<Integer>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra defaults to 0 when absent, so a non-zero entry comes only from a
                // broadcast that carries pauseAll.
                pauseAll.add(intent.getIntExtra("pauseAll", 0));
            }
        }, new IntentFilter("CLIENT_DOWNLOAD_BROADCASTcom.solraren.client"));
        server.holdDownloads();
        startBookDownload(app, ContentServer.FREE_BOOK, "Book " + ContentServer.FREE_BOOK, "0");
        AppHost.settle(app, DISPATCHER);
        server.awaitHeldDownload();

        // as the main screen does when the app closes
        new DownloadTask(app, null, DownloadAction.DOWNLOAD_ALL_PAUSE).sendRequest((Bundle) null);
        AppHost.settle(app, DISPATCHER);
        server.releaseDownloads();
        AppHost.settle(app);

        assertEquals(DownloadState.DOWNLOAD_PAUSE.ordinal(), record(ContentServer.FREE_BOOK).downloadState);
        // Some broadcast must carry pauseAll equal to 999999; the test does not check which one.
        assertTrue(pauseAll.contains(999999));
    }

    @Test
    public void deletedDownloadLosesItsRecordAndFile() throws Exception {
        server.holdDownloads();
        startBookDownload(app, ContentServer.FREE_BOOK, "Book " + ContentServer.FREE_BOOK, "0");
        AppHost.settle(app, DISPATCHER);
        server.awaitHeldDownload();
        // The record exists once the download has started, before the delete is sent.
        assertNotNull(record(ContentServer.FREE_BOOK));

        // The delete is sent while the server still holds the file response.
        bookshelfAction(ContentServer.FREE_BOOK, DownloadAction.DOWNLOAD_DELETE);
        AppHost.settle(app, DISPATCHER);
        server.releaseDownloads();
        AppHost.settle(app);

        assertNull(record(ContentServer.FREE_BOOK));
        // the file the download had begun to write
        String path = announced.get(0).filePath;
        assertTrue(path.endsWith(ContentServer.FREE_BOOK + ".txt"));
        assertFalse(new File(path).exists());
    }

    @Test
    public void chargedBookAnswers2016AndOpensItsProductPageUnpaid() throws Exception {
        startBookDownload(app, ContentServer.CHARGED_BOOK, "Book " + ContentServer.CHARGED_BOOK, "2");
        AppHost.settle(app);

        // Instead of a download, the server's answer for the charged book leads to the product
        // page being started.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(ChapterProductRichInfo.class.getName(), page.getComponent().getClassName());
        ContentProductInfo product = (ContentProductInfo) page.getSerializableExtra("CONTENT_PRODUCT_INFO");
        // Both the product's catalog id and CONTENT_ID_TAG are the charged book's id.
        assertEquals(ContentServer.CHARGED_BOOK, product.getCatalogId());
        assertEquals(ContentServer.CHARGED_BOOK, page.getStringExtra("CONTENT_ID_TAG"));
        // nothing downloaded
        assertNull(record(ContentServer.CHARGED_BOOK));
        // Not a single broadcast, so no record was ever announced.
        assertTrue(announced.isEmpty());
    }

    @Test
    public void chosenChaptersAreDownloadedEachToItsFile() throws Exception {
        // as the book reader's chapter list asks for a range (DownloadType 3)
        ArrayList<BookInfo> datas = new ArrayList<BookInfo>();
        ArrayList<String> ids = new ArrayList<String>();
        // Chapters 2 and 3, each with contentType "2" and its own chapterId.
        for (int n = 2; n <= 3; n++) {
            BookInfo chapter = new BookInfo();
            chapter.contentId = ContentServer.FREE_BOOK;
            chapter.chapterId = ContentServer.chapterId(ContentServer.FREE_BOOK, n);
            chapter.chapterName = "Chapter " + n;
            chapter.contentType = "2";
            datas.add(chapter);
            ids.add(chapter.chapterId);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("datas", datas);
        bundle.putInt("DownloadType", 3);
        // The id list names the range; datas holds one BookInfo per chapter, in the same order.
        bundle.putSerializable("chapterIdRangeList", ids);
        DownloadContentController.getInstance(app).startDownload(bundle);
        AppHost.settle(app);

        for (int n = 2; n <= 3; n++) {
            // Records are looked up by book and chapter together, one record per chapter.
            BookInfo record = DownloadDataManager.getInstance().findByContentAndChapter(ContentServer.FREE_BOOK,
                    ContentServer.chapterId(ContentServer.FREE_BOOK, n));
            assertEquals(DownloadState.DOWNLOAD_FINISH.ordinal(), record.downloadState);
        }
        // The last broadcast belongs to chapter 3, whose file name ends with its chapter id.
        File third = new File(announced.get(announced.size() - 1).filePath);
        assertTrue(third.getName().endsWith(ContentServer.chapterId(ContentServer.FREE_BOOK, 3) + ".txt"));
        String text = new String(Files.readAllBytes(third.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.startsWith("Chapter 3"));
        // Each chapter has its own file: chapter 3's text starts with its title and holds no
        // chapter 2 paragraph.
        assertFalse(text.contains("chapter 2,"));
    }
}
