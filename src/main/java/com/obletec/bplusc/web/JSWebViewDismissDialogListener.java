/*
 * Click listener that dismisses the given dialog on click and does nothing else, leaving the web
 * view untouched.
 */
package com.obletec.bplusc.web;

import android.view.View;

import com.obletec.bplusc.reader.ui.CommonDialog;

class JSWebViewDismissDialogListener implements View.OnClickListener {
    final JSWebView webView;
    final CommonDialog dialog;

    JSWebViewDismissDialogListener(JSWebView webView, CommonDialog dialog) {
        this.webView = webView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
