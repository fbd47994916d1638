/*
 * A SimpleWebPage whose refresh loads the starting URL again in the same web view.
 */
package com.obletec.bplusc.web;

/**
 * 充值网页，登录成功后重新打开充值页面。
 */
public class RechargeWebPage extends SimpleWebPage {

    final void refresh() {
        // This does nothing before onCreate has set up the view and URL, and nothing after
        // onDestroy has cleared the view.
        if (mWebView != null && mUrl != null) {
            mWebView.loadUrl(mUrl);
        }
    }
}
