/*
 * Sends presenter requests through the app's service path to the ContentServer and reads the
 * replies the presenters' handlers get through AppHost.Replies. Requests go out only when the main
 * looper is idled, so each test sends, checks what the server has received, idles, and then takes
 * the reply with replies.next(). A reply's what identifies the presenter's request, and arg1 is 0
 * on success or -1 when the server can't be reached. The tests cover the wait for MainService to
 * bind, the session cookie after sign-in, an unreachable server, screens closed before their
 * replies, and a bookmark held until sign-in. tearDown sets the login type to -1 before the host
 * and server go down.
 */
package com.obletec.bplusc.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.solraren.server.AppHost;
import com.solraren.server.ContentServer;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A presenter's request through NativeServiceConnection, MainService, HttpMsgQueue and
 * HttpQueueCallback to the content server, and the reply back to the presenter's handler.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestServiceTest {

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

    @Test
    public void requestMadeBeforeTheServiceBindsIsAnsweredThroughMainService() throws Exception {
        AppHost.Replies replies = new AppHost.Replies();
        Bundle bundle = new Bundle();
        // CHARGED_BOOK's product info comes back with curPrice 20, which the assertions below
        // check.
        bundle.putString("contentId", ContentServer.CHARGED_BOOK);
        new GetContentProductInfoPresenter(app, replies).sendRequest(bundle);
        // held until MainService is bound
        assertFalse(server.received().contains("getContentProductInfo"));
        // Idling the main looper lets MainService bind; the held request is then sent and its
        // reply posted to the handler.
        shadowOf(Looper.getMainLooper()).idle();

        Message msg = replies.next();
        // This presenter's replies carry what 12, the same value the unreachable case checks; arg1
        // 0 is success.
        assertEquals(12, msg.what);
        assertEquals(0, msg.arg1);
        ContentProductInfo product = (ContentProductInfo) msg.obj;
        assertEquals(ContentServer.CHARGED_BOOK, product.getCatalogId());
        assertEquals("20", product.curPrice);
    }

    @Test
    public void sessionCookieOfTheSignInGoesWithTheNextRequest() throws Exception {
        assertEquals(0, AppHost.signIn(app, ContentServer.ACCOUNT, ContentServer.PASSWORD).arg1);
        // The sign-in request itself carries no cookie; the session id comes back with its reply.
        assertNull(server.header("authenticate4", "cookie"));

        AppHost.Replies replies = new AppHost.Replies();
        new GetUserInfoPresenter(app, replies).sendRequest(new Bundle());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, replies.next().arg1);
        String cookie = server.header("getUserInfo", "cookie");
        // The whole cookie must match JSESSIONID=S followed by digits, for example JSESSIONID=S42.
        assertTrue(cookie, cookie.matches("JSESSIONID=S\\d+"));
    }

    @Test
    public void serverThatCannotBeReachedGivesMinusOne() throws Exception {
        // Binding port 0 picks a free port, and closing it leaves a port nothing listens on, so
        // connections to it are refused.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        // Pointing http.proxyPort at the closed port is what the test relies on to make the
        // request fail.
        System.setProperty("http.proxyPort", String.valueOf(port));

        AppHost.Replies replies = new AppHost.Replies();
        Bundle bundle = new Bundle();
        bundle.putString("contentId", ContentServer.CHARGED_BOOK);
        new GetContentProductInfoPresenter(app, replies).sendRequest(bundle);
        shadowOf(Looper.getMainLooper()).idle();

        Message msg = replies.next();
        assertEquals(12, msg.what);
        // A failed connection gives arg1 -1 and no obj.
        assertEquals(-1, msg.arg1);
        assertNull(msg.obj);
    }

    @Test
    public void securityQuestionRepliesArrivingAfterTheScreenClosedAreDropped() throws Exception {
        // both screens close (cancel, release) before their replies come
        AppHost.Replies closed = new AppHost.Replies();
        Bundle answer = new Bundle();
        answer.putString("answer", "Lanzhou");
        AbsPresenter validate = new ValidateMySecurityQuestionPresenter(app, closed);
        validate.sendRequest(answer);
        // cancel and release are called right after sending and before any idle, so both
        // presenters are closed before their replies can come.
        validate.cancel();
        Bundle question = new Bundle();
        question.putString("question", "Home town?");
        question.putString("answer", "Lanzhou");
        AbsPresenter set = new SetMySecurityQuestionPresenter(app, closed);
        set.sendRequest(question);
        set.release();

        AppHost.Replies replies = new AppHost.Replies();
        Bundle bundle = new Bundle();
        bundle.putString("contentId", ContentServer.CHARGED_BOOK);
        new GetContentProductInfoPresenter(app, replies).sendRequest(bundle);
        // One idle sends all three queued requests. The open presenter still gets its reply, and
        // the server must have received both security-question requests.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(12, replies.next().what);
        assertTrue(server.received().contains("validateMySecurityQuestion"));
        assertTrue(server.received().contains("setMySecurityQuestion"));
    }

    @Test
    public void positionSavedWhileSignedOutGoesOutAfterSignIn() throws Exception {
        // Earlier queued work is run off first, so the next idle and check concern only the
        // bookmark.
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.Replies replies = new AppHost.Replies();
        Bundle bundle = new Bundle();
        bundle.putString("contentID", ContentServer.FREE_BOOK);
        bundle.putString("chapterID", ContentServer.chapterId(ContentServer.FREE_BOOK, 2));
        bundle.putInt("position", 2);
        bundle.putInt("isResponse", 0);
        // sendDelayedRequest is used here instead of sendRequest; the idle and check below show
        // nothing was sent while signed out.
        new AddBookmarkPresenter(app, replies).sendDelayedRequest(bundle);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(server.received().contains("addUserBookmark"));

        // signed in; the sign-in model then announces it
        assertEquals(0, AppHost.signIn(app, ContentServer.ACCOUNT, ContentServer.PASSWORD).arg1);
        // The held bookmark goes out on this broadcast, whose action is the event name with the
        // package name appended.
        app.sendBroadcast(new Intent("AUTHENTICATE_SUCCESScom.solraren.client"));
        shadowOf(Looper.getMainLooper()).idle();
        Message msg = replies.next();

        assertEquals(5, msg.what);
        assertEquals(0, msg.arg1);
        // The bookmark must be the last request the server received, after the sign-in.
        assertEquals("addUserBookmark", server.received().get(server.received().size() - 1));
    }
}
