package com.obletec.bplusc.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp_PageInfo;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.solraren.server.AppHost;
import com.solraren.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The book reader's chapter request (getChapterInfo2) through MainService and the request queue to
 * the content server, read by ChapterInfoParser / ContentProductInfoParser into the message the
 * reader handles.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterInfo2PresenterTest {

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
        LoginModel.getInstance(app).setLoginType(-1);
        AppHost.uninstall();
        server.stop();
    }

    /** Sends getChapterInfo2 as BookReader.startPresenter(14, ...) does and waits for what 14. */
    private Message fetchChapter(String contentId, String chapterId) throws InterruptedException {
        AppHost.Replies replies = new AppHost.Replies();
        Bundle bundle = new Bundle();
        bundle.putString("fetchRemaining", "1");
        bundle.putString("catalogID", null);
        bundle.putString("contentId", contentId);
        bundle.putString("chapterId", chapterId);
        bundle.putInt("pageOrder", 0);
        bundle.putInt("offset", 0);
        new ChapterInfo2Presenter(app, replies).execute(bundle);
        shadowOf(Looper.getMainLooper()).idle();
        Message msg = replies.next();
        assertEquals(14, msg.what);
        return msg;
    }

    @Test
    public void chapterReplyIsReadIntoTheReadersChapter() throws Exception {
        String second = ContentServer.chapterId(ContentServer.FREE_BOOK, 2);

        Message msg = fetchChapter(ContentServer.FREE_BOOK, second);

        assertEquals(0, msg.arg1);
        ChapterInfo2Rsp chapter = (ChapterInfo2Rsp) msg.obj;
        assertEquals(second, chapter.getChapterId());
        assertEquals(ContentServer.chapterId(ContentServer.FREE_BOOK, 1), chapter.getPrevChapterId());
        assertEquals(ContentServer.chapterId(ContentServer.FREE_BOOK, 3), chapter.getNextChapterId());
        assertEquals(chapter.getPageCount(), chapter.pageList.size());
        ChapterInfo2Rsp_PageInfo last = chapter.getPageInfo(chapter.getPageCount() - 1);
        assertTrue(last.getContent().contains("chapter 2, paragraph 3"));
        assertTrue(chapter.getPageOffset(1) > 0);
        assertFalse(chapter.needCharge);
    }

    @Test
    public void chargedChapterAnswers2016WithItsProductUntilTheAccountPaid() throws Exception {
        String sold = ContentServer.chapterId(ContentServer.CHARGED_BOOK, 2);

        Message unpaid = fetchChapter(ContentServer.CHARGED_BOOK, sold);

        assertEquals(2016, unpaid.arg1);
        ContentProductInfo product = (ContentProductInfo) unpaid.obj;
        assertEquals(sold, product.getChapterId());
        assertEquals(ContentServer.CHARGED_BOOK, product.getCatalogId());
        assertEquals("20", product.curPrice);

        assertEquals(0, AppHost.signIn(app, ContentServer.ACCOUNT, ContentServer.PASSWORD).arg1);
        server.markPaid(ContentServer.ACCOUNT);

        Message paid = fetchChapter(ContentServer.CHARGED_BOOK, sold);

        assertEquals(0, paid.arg1);
        assertEquals(sold, ((ChapterInfo2Rsp) paid.obj).getChapterId());
    }
}
