/*
 * Back-key cancel of the SMS charge dialog: it takes the same visitor-login call as the cancel
 * button, with the same arguments.
 */
package com.obletec.bplusc.login;

import android.content.DialogInterface;
import android.os.Handler;

/**
 * 短信资费对话框被返回键取消：改为游客登录
 */
class SmsChargeDialogCancelListener implements DialogInterface.OnCancelListener {

    final LoginModel model;

    final boolean includeResponse;

    final Handler handler;

    SmsChargeDialogCancelListener(LoginModel model, boolean includeResponse, Handler handler) {
        this.model = model;
        this.includeResponse = includeResponse;
        this.handler = handler;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        model.visitorLogin(includeResponse, handler, true);
    }
}
