/*
 * Weibo SDK authorization callback: it rebuilds the token from the result bundle, stores it on the
 * login button and forwards the account details to the open login page.
 */
package com.obletec.bplusc.layout;

import android.os.Bundle;

import com.obletec.bplusc.util.Logger;
import com.sina.weibo.sdk.a.b_2;
import com.sina.weibo.sdk.a.c_2;

/**
 * 微博登录按钮发起的单点登录授权的回调
 */
class WeiboLoginAuthListener implements c_2 {

    final WeiboLoginButton button;

    WeiboLoginAuthListener(WeiboLoginButton button) {
        this.button = button;
    }

    /**
     * 授权完成：保存令牌，把微博帐号交给登录页（第三方类型2：新浪微博）
     */
    @Override
    public void a(Bundle values) {
        b_2 token = b_2.a(values);
        // When a() is false, nothing is stored or sent, so the login page gets no result.
        if (!token.a()) {
            Logger.warn("LoginButton", "no access token");
            return;
        }
        button.accessTokenStore = token;
        LoginActivity login = LoginActivity.getInstance();
        // With no login page open, the token is still kept on the button but no result is sent.
        if (login == null) {
            return;
        }
        login.loginType = LoginActivity.LoginType.Sina_WeiBo_SDK;
        Bundle result = new Bundle();
        result.putString("accountName", token.b());
        // The same b() value fills both accountName and weiboUserId; oauthTokenSecret is always
        // empty, and e() is sent as its decimal string.
        result.putString("weiboUserId", token.b());
        result.putString("weiboType", "2");
        result.putString("oauthToken", token.c());
        result.putString("refreshToken", token.d());
        result.putString("oauthTokenSecret", "");
        result.putString("expiresTime", String.valueOf(token.e()));
        login.sendResult(result);
    }
}
