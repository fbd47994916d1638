/*
 * Click handler for the dialog shown when a user name is already registered: it closes the dialog
 * and opens ResetPasswordMain, passing along the name that was typed.
 */
package com.obletec.bplusc.layout;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * 用户名已注册：去找回该帐号的密码
 */
class ResetPasswordDialogListener implements View.OnClickListener {

    final WLanRegister register;

    final ReaderDialog dialog;

    ResetPasswordDialogListener(WLanRegister register, ReaderDialog dialog) {
        this.register = register;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(register, ResetPasswordMain.class);
        // The name field may be null, and the reset screen then opens with no Username extra;
        // surrounding spaces are trimmed, so "  bob " arrives as "bob".
        if (register.usernameInput != null) {
            intent.putExtra("Username", register.usernameInput.getText().toString().trim());
        }
        register.startActivity(intent);
    }
}
