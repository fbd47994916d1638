/*
 * Receives the choice from the LoginDialogs error dialog and, for 202, runs startPasswordLogin
 * again, so the current field contents are checked and sent again.
 */
package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;

/**
 * 登录失败对话框的选择：202（重试）用输入框里的帐号密码再登录一次，其余不处理
 */
class LoginDialogResultHandler extends Handler {

    final LoginActivity activity;

    LoginDialogResultHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 202) {
            activity.startPasswordLogin();
        }
    }
}
