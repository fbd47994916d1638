/*
 * Dismiss callback that closes the web view's shared mDialog through dismiss2 when it is showing,
 * then clears the field.
 */
package com.obletec.bplusc.web;

import com.obletec.bplusc.bookshelf.DialogDismissCallback;

class JSWebViewDialogDismissListener implements DialogDismissCallback {
    final JSWebView webView;
    
    JSWebViewDialogDismissListener(JSWebView webView) {
        this.webView = webView;
    }
    
    @Override
    public void dismissDialog() {
        if (webView.mDialog != null) {
            if (webView.mDialog.isShowing()) {
                webView.mDialog.dismiss2();
            }
        }
        // The field is cleared even when the dialog was null or already hidden, so later code sees
        // no dialog.
        webView.mDialog = null;
    }
}
