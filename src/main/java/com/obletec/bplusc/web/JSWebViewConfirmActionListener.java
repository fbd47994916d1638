/*
 * Click listener for a confirm button. It closes the dialog, then loads the params map's
 * confirmAction string as a URL in the web view if that string is present and non-empty.
 */
package com.obletec.bplusc.web;

import android.view.View;

import com.obletec.bplusc.reader.ui.CommonDialog;

import java.util.HashMap;

class JSWebViewConfirmActionListener implements View.OnClickListener {
    final JSWebView webView;
    final CommonDialog dialog;
    final HashMap params;

    JSWebViewConfirmActionListener(JSWebView webView, CommonDialog dialog, HashMap params) {
        this.webView = webView;
        this.dialog = dialog;
        this.params = params;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // A null or empty value skips loading, so the dialog just closes. The value is cast to
        // String, so the map must hold a String under that key.
        if ((params.get("confirmAction") != null)
                && (((String) params.get("confirmAction")).length() > 0)) {
            String url = (String) params.get("confirmAction");
            webView.loadUrl(url);
        }
    }
}
