/*
 * A text view that acts as its own click listener to start single-sign-on login through the SDK.
 * setWeiboAuthInfo must be called before the first click. That click builds the SSO handler from
 * the host activity and that info, and later clicks reuse it. release() drops the handler so the
 * next click builds a new one, and each login run gets a fresh WeiboLoginAuthListener bound to
 * this button.
 */
package com.obletec.bplusc.layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.obletec.bplusc.util.Logger;
import com.sina.weibo.sdk.a.b_2;
import com.sina.weibo.sdk.a.c_2;

public class WeiboLoginButton extends TextView implements View.OnClickListener {

    /** 授权认证所需要的信息 */
    private com.sina.weibo.sdk.a.a_2 authInfo;

    private com.sina.weibo.sdk.a.a.a_2 ssoHandler;

    private Context context;
    
    c_2 weiboApiKey;
    
    b_2 accessTokenStore;

    public WeiboLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOnClickListener(this);
    }

    /**
     * 设置授权认证所需要的信息，点击前必须设置
     */
    public void setWeiboAuthInfo(com.sina.weibo.sdk.a.a_2 authInfo) {
        this.authInfo = authInfo;
    }

    @Override
    public void onClick(View v) {
        // When accessTokenStore is set and its a() returns true, the click only logs; in every
        // other case, login starts.
        if (this.accessTokenStore != null && this.accessTokenStore.a()) {
            Logger.warn("LoginButton", "access token problem.");
        } else {
            startLogin();
        }
    }

    /**
     * 放弃本次微博授权，下次点击重新开始
     */
    public void release() {
        ssoHandler = null;
        accessTokenStore = null;
    }

    private void startLogin() {
        Logger.debug("LoginButton", "Click to login");
        // SSO 授权
        if (ssoHandler == null && authInfo != null) {
            // The context given to the constructor is cast here, so the button must be inflated in
            // an Activity.
            ssoHandler = new com.sina.weibo.sdk.a.a.a_2((Activity) context, authInfo);
        }

        if (ssoHandler != null) {
            ssoHandler.a(new WeiboLoginAuthListener(this));
        } else {
            Logger.warn("LoginButton", "Please setWeiboAuthInfo(...) for first");
        }
    }
}
