/*
 * Positive button of the SMS charge dialog: after dismissing, it initializes smsHelper with the
 * model's context and resets its state, and only then calls sendTokenRequest.
 */
package com.obletec.bplusc.login;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * 用户同意发送（可能收费的）登录短信：开始短信登录取Token
 */
class SmsChargeConfirmListener implements View.OnClickListener {

    final LoginModel model;

    final ReaderDialog dialog;

    SmsChargeConfirmListener(LoginModel model, ReaderDialog dialog) {
        this.model = model;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        model.smsHelper.init(model.context);
        model.smsHelper.resetState();
        model.sendTokenRequest();
    }
}
