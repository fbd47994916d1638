/*
 * Long-click listener that always returns false, reporting the long click as not consumed so
 * default handling goes on.
 */
package com.obletec.bplusc.web;

import android.view.View;

class JSWebViewLongClickListener implements View.OnLongClickListener {
    final JSWebView webView;

    JSWebViewLongClickListener(JSWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
