/*
 * Reacts to the outcome of a login for the wrapped web view. Code 5 shows an error dialog, passing
 * arg1 along. Any other code clears cookies and, when a success URL is set, sends the user on in a
 * way chosen by the kind of context hosting the view.
 */
package com.obletec.bplusc.web;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.login.LoginDialogs;
import com.obletec.bplusc.shakelottery.ResultDialog;

class LoginResultHandler extends Handler {
    LoginResultHandler(JSWebView wv) {
        webView = wv;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 登录失败
        if (msg.what == 5) {
            LoginDialogs.showLoginErrorDialog(CMActivity.getCurrentActivity(), msg.arg1, webView.mDialogHandler);
        } else {
            webView.clearCookies(webView.mContext);
            // mSuccessUrl is static and shared by every JSWebView, and a null or empty value means
            // nothing follows the login.
            if (JSWebView.mSuccessUrl != null && !JSWebView.mSuccessUrl.equalsIgnoreCase("")) {
                webView.mLoginB = true;
                if (webView.mContext instanceof CommonWebPage) {
                    ((CommonWebPage)webView.mContext).finish();
                    // The current page is finished first, and a fresh CommonWebPage for the
                    // success URL is launched from the bookshelf main activity instead.
                    Intent it = new Intent(HttpUtils.getContext(), CommonWebPage.class);
                    it.putExtra("URL", JSWebView.mSuccessUrl);
                    LocalMainActivity.getInstance().startActivity(it);
                } else if (webView.mContext instanceof RechargeWebPage) {
                    ((RechargeWebPage)webView.mContext).refresh();
                } else if (webView.mContext instanceof ResultDialog) {
                    ((ResultDialog) webView.mContext).onLoginSuccess();
                } else {
                    webView.loadUrl(JSWebView.mSuccessUrl);
                }

            }
        }
    }

    final JSWebView webView;
}
