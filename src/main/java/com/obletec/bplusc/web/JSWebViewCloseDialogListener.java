/*
 * Click listener that closes the given dialog when its view is tapped.
 */
package com.obletec.bplusc.web;

import android.view.View;

import com.obletec.bplusc.reader.ui.CommonDialog;

class JSWebViewCloseDialogListener implements View.OnClickListener {
    final JSWebView webView;
    final CommonDialog dialog;

    JSWebViewCloseDialogListener(JSWebView webView, CommonDialog dialog) {
        this.webView = webView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissing is the whole response; no page load or setting change follows.
        dialog.dismiss();
    }
}
