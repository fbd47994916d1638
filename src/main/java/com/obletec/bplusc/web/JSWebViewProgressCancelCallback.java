package com.obletec.bplusc.web;

import com.obletec.bplusc.view.ProgressCancelListener;

class JSWebViewProgressCancelCallback implements ProgressCancelListener {
    final JSWebView webView;

    JSWebViewProgressCancelCallback(JSWebView webView) {
        this.webView = webView;
    }

    @Override
    public void cancel() {
        // Cancelling only dismisses the progress dialog; no running work is stopped here.
        webView.dismissProgressDialog();
    }
}
