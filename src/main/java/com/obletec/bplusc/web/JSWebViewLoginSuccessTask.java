/*
 * Login task run after sign-in. If the static mSuccessUrl is set, it marks the web view as logged
 * in and shows that URL. It does so either by restarting a CommonWebPage activity or by loading
 * the URL in place.
 */
package com.obletec.bplusc.web;

import android.content.Intent;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.util.Logger;

class JSWebViewLoginSuccessTask extends LoginTask {
    final JSWebView webView;

    JSWebViewLoginSuccessTask(JSWebView webView) {
        this.webView = webView;
    }

    @Override
    public void execute() {
        // A null or empty mSuccessUrl makes the task do nothing, leaving mLoginB unchanged.
        if (JSWebView.mSuccessUrl != null && !JSWebView.mSuccessUrl.equalsIgnoreCase("")) {
            webView.mLoginB = true;
            // When the host is a CommonWebPage, that page is finished and a fresh one is started
            // from the main activity with the URL as the "URL" extra. Otherwise the existing view
            // loads it.
            if (webView.mContext instanceof CommonWebPage) {
                ((CommonWebPage) webView.mContext).finish();
                Intent intent = new Intent(LocalMainActivity.getInstance(), CommonWebPage.class);
                intent.putExtra("URL", JSWebView.mSuccessUrl);
                LocalMainActivity.getInstance().startActivity(intent);
                Logger.debug("zh.d", "[JSWebView] 11111");
            } else {
                webView.loadUrl(JSWebView.mSuccessUrl);
                Logger.debug("zh.d", "[JSWebView] 22222");
            }
        }
    }
}
