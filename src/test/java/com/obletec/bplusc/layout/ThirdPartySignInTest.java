/*
 * Drives the sign-in screen's WeChat and Weibo paths under Robolectric against the content server
 * held by AccountScreens, then checks the order of requests that server received. For WeChat, the
 * answer is delivered by starting WXEntryActivity with a serialised SendAuth.Resp; for Weibo, the
 * sign-in screen's button is clicked. Both successful paths are awaited in the same order: first
 * the stored third-party type changes, then the main looper is advanced 300 ms so the later
 * registration runs, then the sign-in screen finishes. setUp registers a package named
 * WXAPIFactory.WECHAT_PACKAGE with the shadow package manager, so lookups for that package find
 * it.
 */
package com.obletec.bplusc.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.AppConfig;
import com.solraren.client.R;
import com.obletec.bplusc.weibo.WeiboOAuthRevoker;
import com.sina.weibo.sdk.a.b_2;
import com.sina.weibo.sdk.net.g;
import com.solraren.client.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in through WeChat and Weibo on the sign-in screen: the service's answer reaches the app,
 * its token comes from the service's API (the stand-in's api.weixin.qq.com, api.weibo.com), the
 * account is registered as a third-party user and signed in with the service's token.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartySignInTest {

    /**
     * A new instance is made in setUp and stopped in tearDown, so each test has its own server and
     * its own list of received requests.
     */
    private AccountScreens screens;

    @Before
    public void setUp() throws Exception {
        screens = new AccountScreens();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WXAPIFactory.WECHAT_PACKAGE;
        shadowOf(screens.app.getPackageManager()).installPackage(weChat);
    }

    @After
    public void tearDown() throws Exception {
        screens.stop();
    }

    private LoginActivity open() {
        // setup() runs create, start and resume, so the sign-in screen is live before any answer
        // from the service arrives.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** WeChat answers the sign-in as it does: it starts the app's WXEntryActivity with its answer. */
    private WXEntryActivity weChatAnswers(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle extras = new Bundle();
        // toBundle writes the response's fields into the extras, so the intent carries the answer
        // in the SDK's own serialised form.
        resp.toBundle(extras);
        Intent intent = new Intent(screens.app, WXEntryActivity.class).putExtras(extras);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void weChatSignInExchangesTheCodeForTheTokenAndSignsIn() {
        LoginActivity login = open();
        // An ERR_OK answer with a code is the success case; the returned entry activity isn't
        // kept, because the test waits on the sign-in screen instead.
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "wxcode01");
        // the WeChat account reaches the sign-in screen, which registers it a moment later
        screens.waitUntil(() -> AppConfig.getThirdPartyType() == 20);
        // Advancing the main looper's clock 300 ms lets the delayed registration run; the wait for
        // isFinishing depends on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        screens.waitUntil(login::isFinishing);

        assertTrue(LoginModel.isLoggedIn());
        assertEquals(20, AppConfig.getThirdPartyType());
        List<String> received = screens.server.received();
        // Both checks are needed: indexOf >= 0 proves the registration was sent, and its being
        // before lastIndexOf("authenticate4") proves a sign-in followed it. For example,
        // [authenticate4, regUserByThirdParty, authenticate4] passes, while [regUserByThirdParty]
        // fails because lastIndexOf gives -1.
        assertTrue(received.toString(), received.indexOf("regUserByThirdParty") >= 0
                && received.indexOf("regUserByThirdParty") < received.lastIndexOf("authenticate4"));
        // signed in with the WeChat token, which the stand-in handed out for the code
        assertTrue(screens.server.header("authenticate4", "tpToken").startsWith("WXAT"));
    }

    @Test
    public void weChatSignInTheUserDeniesSendsNothingAndSaysSo() {
        LoginActivity login = open();
        // A denied answer carries no code, so null is passed.
        WXEntryActivity entry = weChatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        screens.waitUntil(entry::isFinishing);

        assertEquals(login.getString(R.string.weixin_login_failed), ShadowToast.getTextOfLatestToast());
        // After a denial the sign-in screen must stay open, and no registration request may reach
        // the server.
        assertFalse(login.isFinishing());
        assertFalse(LoginModel.isLoggedIn());
        assertFalse(screens.server.received().contains("regUserByThirdParty"));
    }

    /** Signs in with the Weibo button; the Weibo account reaches the sign-in screen, which registers it. */
    private LoginActivity signInWithWeibo() {
        LoginActivity login = open();
        AccountScreens.click(login, R.id.login_weibo_button);
        // For Weibo the wait is for type 2, where the WeChat test waits for 20.
        screens.waitUntil(() -> AppConfig.getThirdPartyType() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        screens.waitUntil(login::isFinishing);
        return login;
    }

    @Test
    public void weiboSignInTakesTheTokenFromWeiboAndSignsIn() {
        signInWithWeibo();

        assertTrue(LoginModel.isLoggedIn());
        List<String> received = screens.server.received();
        assertTrue(received.toString(), received.indexOf("regUserByThirdParty") >= 0
                && received.indexOf("regUserByThirdParty") < received.lastIndexOf("authenticate4"));
        // signed in with the token api.weibo.com handed out
        assertTrue(screens.server.header("authenticate4", "tpToken").startsWith("WBAT"));
    }

    @Test
    public void revokingTheWeiboAuthorisationEndsItsToken() {
        // The value kept in loginModelWeiBo.accessTokenStore after sign-in is handed to
        // WeiboOAuthRevoker together with the sign-in screen's WEIBO_APP_KEY.
        b_2 token = signInWithWeibo().loginModelWeiBo.accessTokenStore;
        final List<String> answers = new ArrayList<String>();
        // Both overrides append to answers: the response text, or the exception message prefixed
        // with "failed: ". A failure therefore shows its message in the assertion instead of
        // ending in a timed-out wait.
        g listener = new g() {
            public void a(String response) {
                answers.add(response);
            }

            public void a(Exception e) {
                answers.add("failed: " + e.getMessage());
            }
        };
        new WeiboOAuthRevoker(screens.app, LoginActivity.WEIBO_APP_KEY, token).revokeOAuth(listener);
        // The wait ends at the first recorded answer, whichever callback gave it.
        screens.waitUntil(() -> answers.size() == 1);

        // The exact body is compared, so a "failed: …" entry fails here and prints its text.
        assertEquals("{\"result\":\"true\"}", answers.get(0));
    }
}
