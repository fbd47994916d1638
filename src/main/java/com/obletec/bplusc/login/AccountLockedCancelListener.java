/*
 * Cancel button of the account-locked dialog: it posts -1 to the waiting handler, if there is one,
 * and then closes the shared current dialog.
 */
package com.obletec.bplusc.login;

import android.view.View;

/**
 * 帐号锁定对话框的取消：报-1并关闭
 */
final class AccountLockedCancelListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        if (LoginDialogs.handler != null) {
            LoginDialogs.handler.sendEmptyMessage(-1);
        }
        LoginDialogs.currentDialog.dismiss();
    }
}
