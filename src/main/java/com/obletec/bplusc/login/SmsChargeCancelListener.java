/*
 * Negative button of the SMS charge dialog: it closes the dialog and falls back to visitor login
 * with the stored includeResponse and handler, passing true as the third argument.
 */
package com.obletec.bplusc.login;

import android.os.Handler;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * 用户不发登录短信：改为游客登录
 */
class SmsChargeCancelListener implements View.OnClickListener {

    final LoginModel model;

    final ReaderDialog dialog;

    final boolean includeResponse;

    final Handler handler;

    SmsChargeCancelListener(LoginModel model, ReaderDialog dialog, boolean includeResponse, Handler handler) {
        this.model = model;
        this.dialog = dialog;
        this.includeResponse = includeResponse;
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        model.visitorLogin(includeResponse, handler, true);
    }
}
