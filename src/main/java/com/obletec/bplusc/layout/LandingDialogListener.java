/*
 * Button handler for a WLanRegister dialog: it closes the dialog and finishes the register screen
 * with RESULT_CANCELED plus the typed user name, which LoginActivity.onActivityResult puts back
 * into its account field.
 */
package com.obletec.bplusc.layout;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * 用户名已注册：回到登录页用该帐号登录（结果带AccountName，不带密码）
 */
class LandingDialogListener implements View.OnClickListener {

    final WLanRegister register;

    final ReaderDialog dialog;

    LandingDialogListener(WLanRegister register, ReaderDialog dialog) {
        this.register = register;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent data = new Intent();
        if (register.usernameInput != null) {
            data.putExtra("AccountName", register.usernameInput.getText().toString().trim());
        }
        // RESULT_CANCELED keeps LoginActivity from starting a login; it only fills in the account.
        register.setResult(Activity.RESULT_CANCELED, data);
        register.finish();
    }
}
