/*
 * Click listener that dismisses the dialog passed in as builder and does nothing else, not
 * touching the web view.
 */
package com.obletec.bplusc.web;

import android.view.View;

import com.obletec.bplusc.reader.ui.CommonDialog;

class JSWebViewDismissBuilderListener implements View.OnClickListener {
    final JSWebView webView;
    final CommonDialog builder;

    JSWebViewDismissBuilderListener(JSWebView webView, CommonDialog builder) {
        this.webView = webView;
        this.builder = builder;
    }

    @Override
    public void onClick(View view) {
        builder.dismiss();
    }
}
