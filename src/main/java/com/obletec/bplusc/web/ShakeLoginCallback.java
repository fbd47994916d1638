/*
 * After a successful login, starts the web view's stored shakeIntent if one is set, while a failed
 * login is ignored.
 */
package com.obletec.bplusc.web;

import com.obletec.bplusc.bookshelf.LoginCallback;

class ShakeLoginCallback implements LoginCallback {
    ShakeLoginCallback(JSWebView wv) {
        webView = wv;
    }

    public void loginSuccess() {
        if (webView.shakeIntent != null) {
            webView.mContext.startActivity(webView.shakeIntent);
        }
    }

    public void loginFailed() {
    }

    final JSWebView webView;
}
