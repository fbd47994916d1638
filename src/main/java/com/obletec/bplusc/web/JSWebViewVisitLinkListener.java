/*
 * Click listener that opens a fixed app store link through JSWebView's static openUrl, passing
 * this web view, then dismisses the dialog.
 */
package com.obletec.bplusc.web;

import android.view.View;

import com.obletec.bplusc.reader.ui.CommonDialog;

class JSWebViewVisitLinkListener implements View.OnClickListener {
    final JSWebView webView;
    final CommonDialog dialog;

    JSWebViewVisitLinkListener(JSWebView webView, CommonDialog dialog) {
        this.webView = webView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The destination is hard-coded, so changing it means editing this string.
        String url = "http://appstore.example/pams2/l/s.do?c=1427&j=l&p=72&src=5210069799";
        JSWebView.openUrl(webView, url);
        dialog.dismiss();
    }
}
