/*
 * Turns any message into a goBack request on the web view's operation handler, keyed by the
 * action's enum ordinal, and sends nothing when that handler is null.
 */
package com.obletec.bplusc.web;

import android.os.Handler;
import android.os.Message;

class BackHandler extends Handler {
    BackHandler(JSWebView wv) {
        webView = wv;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (webView.mWebOperationHandler != null) {
            webView.mWebOperationHandler.sendEmptyMessage(BPlusCWebView.Actions.goBack.ordinal());
        }
    }

    final JSWebView webView;
}
