package com.obletec.bplusc.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.presenter.auth.BatchDownloadAuthParser;
import com.obletec.bplusc.presenter.auth.DownloadAuthRequest;
import com.obletec.bplusc.presenter.auth.DownloadAuthResult;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.solraren.server.AppHost;
import com.solraren.server.ContentServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Download authentication: downloadContent through DownloadTask and batchDownloadChapter through
 * BatchRequest to the content server, read by DownloadAuthRequest / BatchDownloadAuthParser into
 * the DownloadAuthResult that DownloadCallbackHandler reads.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadAuthTest {

    private ContentServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new ContentServer().start();
        app = RuntimeEnvironment.getApplication();
        AppHost.install(app);
    }

    @After
    public void tearDown() {
        AppHost.uninstall();
        server.stop();
    }

    @Test
    public void downloadContentAuthIsReadIntoDownloadAuthResult() throws Exception {
        // the Bundle DownloadContentController.downloadSingle sends
        BookInfo book = new BookInfo();
        book.contentId = ContentServer.FREE_BOOK;
        Bundle bundle = new Bundle();
        bundle.putString("voiceCodeRate", "64");
        bundle.putSerializable("downloadData", book);
        bundle.putInt("user_behaviour", -1);
        AppHost.Replies replies = new AppHost.Replies();
        new DownloadTask(app, replies, DownloadAction.GENERALIZATION_HTTP).sendRequest(bundle);
        shadowOf(Looper.getMainLooper()).idle();
        Message msg = replies.next();

        assertEquals(20, msg.what);
        assertEquals(0, msg.arg2);
        DownloadAuthResult auth = new DownloadAuthRequest((ResponseData) msg.getData().getSerializable("doc")).getResult();
        assertTrue(auth.getAuthUrl().startsWith("http://"));
        assertTrue(auth.getContentSize() > 0);
        assertEquals(0, auth.getChargeMode());
        assertTrue(auth.getTransactionId().length() > 0);
    }

    /** Sends batchDownloadChapter as DownloadContentController does and waits for what 94. */
    private Message batch(String bookId, String... chapterIds) throws InterruptedException {
        Bundle bundle = new Bundle();
        bundle.putString("bookId", bookId);
        ArrayList<String> ids = new ArrayList<String>(Arrays.asList(chapterIds));
        bundle.putSerializable("chapterId", ids);
        AppHost.Replies replies = new AppHost.Replies();
        new BatchRequest(app, replies).sendRequest(bundle);
        shadowOf(Looper.getMainLooper()).idle();
        Message msg = replies.next();
        assertEquals(94, msg.what);
        return msg;
    }

    @Test
    public void batchAuthGivesOneResultPerChapter() throws Exception {
        String first = ContentServer.chapterId(ContentServer.FREE_BOOK, 1);
        String third = ContentServer.chapterId(ContentServer.FREE_BOOK, 3);

        Message msg = batch(ContentServer.FREE_BOOK, first, third);

        assertEquals(0, msg.arg2);
        List<DownloadAuthResult> chapters = BatchDownloadAuthParser.parse((ResponseData) msg.getData().getSerializable("doc"));
        assertEquals(2, chapters.size());
        assertEquals(first, chapters.get(0).getChapterId());
        assertEquals(third, chapters.get(1).getChapterId());
        assertEquals(2, chapters.get(1).getTotal());
        assertTrue(chapters.get(1).getAuthUrl().length() > 0);
    }

    @Test
    public void batchWithASoldChapterAnswers2016WithItsProduct() throws Exception {
        String sold = ContentServer.chapterId(ContentServer.CHARGED_BOOK, 3);

        Message msg = batch(ContentServer.CHARGED_BOOK, ContentServer.chapterId(ContentServer.CHARGED_BOOK, 1), sold);

        assertEquals(2016, msg.arg2);
        ContentProductInfo product = (ContentProductInfo) msg.obj;
        assertEquals(sold, product.getChapterId());
        assertEquals(ContentServer.CHARGED_BOOK, product.getCatalogId());
    }
}
