/*
 * Login task that, when the static mSuccessUrl is set, sets mLoginB on the web view and shows that
 * URL. It either restarts a CommonWebPage activity or loads the URL in the current view.
 */
package com.obletec.bplusc.web;

import android.content.Intent;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.login.LoginTask;

class JSWebViewLoginTask extends LoginTask {
    final JSWebView webView;

    JSWebViewLoginTask(JSWebView webView) {
        this.webView = webView;
    }

    @Override
    public void execute() {
        // The equalsIgnoreCase check against "" is just an emptiness test; null or empty means no
        // action.
        if (JSWebView.mSuccessUrl != null && !JSWebView.mSuccessUrl.equalsIgnoreCase("")) {
            webView.mLoginB = true;
            // When hosted in a CommonWebPage, the page is closed and reopened via the main
            // activity with the URL extra instead of loading in place.
            if (webView.mContext instanceof CommonWebPage) {
                ((CommonWebPage) webView.mContext).finish();
                Intent intent = new Intent(LocalMainActivity.getInstance(), CommonWebPage.class);
                intent.putExtra("URL", JSWebView.mSuccessUrl);
                LocalMainActivity.getInstance().startActivity(intent);
            } else {
                webView.loadUrl(JSWebView.mSuccessUrl);
            }
        }
    }
}
