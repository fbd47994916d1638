/*
 * Login task that checks connectivity first. With no network it shows a long toast with the
 * network error text; otherwise it passes the web view's mBigLogo to checkImage.
 */
package com.obletec.bplusc.web;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.login.LoginTask;
import com.solraren.client.R;

class JSWebViewNetworkCheckTask extends LoginTask {
    final JSWebView webView;

    JSWebViewNetworkCheckTask(JSWebView webView) {
        this.webView = webView;
    }

    @Override
    public void execute() {
        if (!NetworkState.getInstance().isNetworkAvailable()) {
            Toast.makeText(webView.mContext,
                    webView.mContext.getResources().getString(R.string.network_error_hint),
                    Toast.LENGTH_LONG).show();
        } else {
            // Reached only when NetworkState reports a network, so this path never starts
            // checkImage offline.
            webView.checkImage(webView.mBigLogo);
        }
    }
}
