/*
 * Login task whose only action is a short toast of the no_stealbook string resource, shown in the
 * web view's context.
 */
package com.obletec.bplusc.web;

import android.widget.Toast;

import com.obletec.bplusc.login.LoginTask;
import com.solraren.client.R;

class JSWebViewNoStealBookTask extends LoginTask {

    final JSWebView webView;

    JSWebViewNoStealBookTask(JSWebView webView) {
        this.webView = webView;
    }

    @Override
    public void execute() {
        // No state on the web view changes; the toast uses the context's own getString.
        Toast.makeText(webView.mContext,
                webView.mContext.getString(R.string.no_stealbook), Toast.LENGTH_SHORT)
                .show();
    }
}
