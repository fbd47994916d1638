/*
 * Cancel callback that answers a cancel by asking the web view to dismiss its progress dialog.
 */
package com.obletec.bplusc.web;

import com.obletec.bplusc.view.CancelCallback;

class JSWebViewProgressCancelCallback implements CancelCallback {
    final JSWebView webView;

    JSWebViewProgressCancelCallback(JSWebView webView) {
        this.webView = webView;
    }

    @Override
    public void cancel() {
        webView.dismissProgressDialog();
    }
}
