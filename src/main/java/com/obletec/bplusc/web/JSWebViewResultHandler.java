/*
 * Handler that turns each Message into a call to the web view's handleResult, run on the thread
 * whose Looper the Handler was bound to at construction.
 */
package com.obletec.bplusc.web;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.util.Logger;

/**
 * Passes received messages on to the web view's result handling.
 */
class JSWebViewResultHandler extends Handler {
    final JSWebView webView;

    JSWebViewResultHandler(JSWebView webView) {
        this.webView = webView;
    }

    @Override
    public void handleMessage(final Message msg) {
        Logger.debug("JSWebView", "Jswebview:handleMessage");
        // arg1 is passed first as its decimal string, so arg1 7 arrives as "7"; what and obj pass
        // through unchanged.
        webView.handleResult(String.valueOf(msg.arg1), msg.what, msg.obj);
    }
}
