/*
 * After a successful login, launches the web view's stored MyPaperIntent if one is set, while a
 * failed login does nothing.
 */
package com.obletec.bplusc.web;

import com.obletec.bplusc.bookshelf.LoginCallback;

class MyPaperLoginCallback implements LoginCallback {
    MyPaperLoginCallback(JSWebView wv) {
        webView = wv;
    }

    public void loginSuccess() {
        if (webView.MyPaperIntent != null) {
            webView.mContext.startActivity(webView.MyPaperIntent);
        }
    }

    public void loginFailed() {
    }

    final JSWebView webView;
}
