package com.obletec.bplusc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.presenter.Authenticate4Presenter;
import com.solraren.server.AppHost;
import com.solraren.server.ContentServer;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The sign-in request (authenticate4) through MainService and the request queue to the content
 * server; its reply file read by AuthenticateXmlParser as LoginModel reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticateXmlParserTest {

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
        AuthenticateXmlParser.instance = null;
    }

    @Test
    public void signInReplyIsReadIntoTheAccount() throws Exception {
        Message msg = AppHost.signIn(app, ContentServer.ACCOUNT, ContentServer.PASSWORD);

        assertEquals(16, msg.what);
        assertEquals(0, msg.arg1);
        AuthenticateXmlParser parser = new AuthenticateXmlParser(app, msg.obj.toString());
        assertEquals(ContentServer.ACCOUNT, parser.getAccountName());
        assertEquals(ContentServer.ACCOUNT, parser.getMsisdn());
        assertTrue(parser.getUserId().length() > 0);
        assertTrue(parser.getPayToken().length() > 0);
        assertFalse(parser.hasAesPassword());
        assertFalse(parser.hasClientInfo());
    }

    @Test
    public void wrongPasswordAnswersTheWrongPasswordCode() throws Exception {
        Message msg = AppHost.signIn(app, ContentServer.ACCOUNT, "not" + ContentServer.PASSWORD);

        assertEquals(2010, msg.arg1);
        assertNull(new AuthenticateXmlParser(app, msg.obj.toString()).getUserId());
    }

    @Test
    public void touristSignInKeepsTheTouristPassword() throws Exception {
        // the Bundle LoginModel.visitorLogin builds, the login type as HttpQueueCallback sets it
        Bundle bundle = new Bundle();
        bundle.putBoolean("cataloglist", false);
        bundle.putBoolean("includeResponse", true);
        bundle.putString("homeChannelID", "48");
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-obletec-login-type", "4");
        bundle.putSerializable("hesders", headers);
        AppHost.Replies replies = new AppHost.Replies();
        new Authenticate4Presenter(app, replies).sendRequest(bundle);
        shadowOf(Looper.getMainLooper()).idle();
        Message msg = replies.next();

        assertEquals(0, msg.arg1);
        AuthenticateXmlParser parser = new AuthenticateXmlParser(app, msg.obj.toString());
        assertTrue(parser.getAccountName().startsWith("6"));
        assertEquals("1", parser.touristAccountType);
        assertTrue(parser.hasAesPassword());
    }
}
