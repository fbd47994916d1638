/*
 * Handles messages for the wrapped web view: code 202 starts an automatic login whose result goes
 * to the view's login-result handler, and the hosting CommonWebPage is then closed.
 */
package com.obletec.bplusc.web;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.login.LoginModel;

class AutoLoginHandler extends Handler {
    AutoLoginHandler(JSWebView wv) {
        webView = wv;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
        // 自动登录
        case 202:
            LoginModel tempLoginModel = LoginModel.getInstance(webView.mContext);
            tempLoginModel.autoLogin(true,webView.mWebAutoLoginResultHandler);
            break;
        default:
            break;
        }
        // This runs for every message code, not only 202, so the page closes after whatever
        // message arrives.
        if (webView.mContext instanceof CommonWebPage) {
            ((CommonWebPage)webView.mContext).finish();
        }
    }

    final JSWebView webView;
}
