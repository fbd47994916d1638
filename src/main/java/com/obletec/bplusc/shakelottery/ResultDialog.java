/*
 * Web page that, on login success, loads JSWebView's success URL into its web view when one
 * exists.
 */
package com.obletec.bplusc.shakelottery;

import com.obletec.bplusc.web.JSWebView;
import com.obletec.bplusc.web.SimpleWebPage;

/**
 * 摇一摇抽奖结果页，登录成功后打开登录后的页面。
 */
public class ResultDialog extends SimpleWebPage {

    public void onLoginSuccess() {
        if (mWebView != null) {
            mWebView.loadUrl(JSWebView.mSuccessUrl);
        }
    }
}
