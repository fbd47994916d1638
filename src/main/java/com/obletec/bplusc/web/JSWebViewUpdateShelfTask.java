/*
 * Login task that asks the web view to refresh its bookshelf data, passing true to
 * updateBookShelfData.
 */
package com.obletec.bplusc.web;

import com.obletec.bplusc.login.LoginTask;

class JSWebViewUpdateShelfTask extends LoginTask {
    final JSWebView webView;

    JSWebViewUpdateShelfTask(JSWebView webView) {
        this.webView = webView;
    }

    @Override
    public void execute() {
        webView.updateBookShelfData(true);
    }
}
