/*
 * Retry button of the account-locked dialog; both branches end by dismissing
 * LoginDialogs.currentDialog.
 */
package com.obletec.bplusc.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.layout.LoginActivity;

/**
 * 帐号锁定对话框的重试：有等待结果的handler时报202（重新登录），否则打开登录页换帐号登录
 */
final class AccountLockedRetryListener implements View.OnClickListener {

    final Activity activity;

    AccountLockedRetryListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // When a handler is waiting, the retry is left to that handler's owner; when none is, a
        // fresh login page opens from the given activity.
        if (LoginDialogs.handler != null) {
            LoginDialogs.handler.sendEmptyMessage(202);
        } else {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
        LoginDialogs.currentDialog.dismiss();
    }
}
