/*
 * Performs web view actions posted as messages whose what is a BPlusCWebView.Actions ordinal:
 * goBack steps back through history, viewRefresh calls refreshView, and other codes are ignored.
 */
package com.obletec.bplusc.web;

import android.os.Handler;
import android.os.Message;

class WebActionHandler extends Handler {
    WebActionHandler(JSWebView wv) {
        webView = wv;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == BPlusCWebView.Actions.goBack.ordinal()) {
            webView.goBackHistory();
        } else if (msg.what == BPlusCWebView.Actions.viewRefresh.ordinal()) {
            webView.refreshView();
        }
    }

    final JSWebView webView;
}
