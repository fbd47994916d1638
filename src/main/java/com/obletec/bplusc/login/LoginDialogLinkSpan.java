/*
 * Clickable link inside a login-failure dialog: it opens a password screen for the saved user name
 * and closes the dialog.
 */
package com.obletec.bplusc.login;

import android.app.Activity;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.obletec.bplusc.layout.ResetPasswordMain;
import com.obletec.bplusc.layout.SetNewPassword2Phonenumber;
import com.obletec.bplusc.preferences.AppConfig;

/**
 * 登录失败对话框里的链接：1 密码错误时找回密码（ResetPasswordMain），2 帐号未设置密码时用手机验证码设置密码
 * （SetNewPassword2Phonenumber）。点击后关闭对话框。
 */
final class LoginDialogLinkSpan extends ClickableSpan {

    final Activity activity;

    final int type;

    LoginDialogLinkSpan(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onClick(View widget) {
        Intent intent;
        // Type 2 opens the phone-number flow; every other value, not just 1, opens password reset.
        // Both pass AppConfig.getUserName(), but under different extra keys.
        if (type == 2) {
            intent = new Intent(activity, SetNewPassword2Phonenumber.class);
            intent.putExtra("PhoneNumber", AppConfig.getUserName());
        } else {
            intent = new Intent(activity, ResetPasswordMain.class);
            intent.putExtra("Username", AppConfig.getUserName());
        }
        activity.startActivity(intent);
        // currentDialog is a shared static and may be null at this point.
        if (LoginDialogs.currentDialog != null) {
            LoginDialogs.currentDialog.dismiss();
        }
    }
}
