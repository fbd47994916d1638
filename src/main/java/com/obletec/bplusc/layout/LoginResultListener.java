/*
 * Unpacks each LoginModel message into handleLoginResult, with what as the outcome and arg1 as the
 * error code used when what is 5.
 */
package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;

/**
 * 把LoginModel的登录结果交给登录页
 */
class LoginResultListener extends Handler {

    final LoginActivity activity;

    LoginResultListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.handleLoginResult(msg.what, msg.arg1);
    }
}
