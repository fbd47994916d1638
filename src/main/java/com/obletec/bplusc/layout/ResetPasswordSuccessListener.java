/*
 * Confirm-button listener for the success dialog. It dismisses the dialog, then, if a
 * ResetPasswordMain instance is live, finishes it with result code 2.
 */
package com.obletec.bplusc.layout;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Listener to handle the action that when the dialog's confirm button was pressed.
 *
 */
class ResetPasswordSuccessListener implements View.OnClickListener {
	final ResetPasswordMain resetPasswordMain;
	final ReaderDialog dialog;
	
	ResetPasswordSuccessListener(ResetPasswordMain _passwordMain, final ReaderDialog _dialog) {
		resetPasswordMain = _passwordMain;
		dialog = _dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if (null != ResetPasswordMain.activityInstance) {
		    Intent intent = new Intent();
		    if (resetPasswordMain.isPhoneAccount) {
		        intent.putExtra("AccountName", resetPasswordMain.accountName);
		    }
		    // The caller receives 2 as the result code; the intent carries "AccountName" only for
		    // phone accounts and is otherwise empty.
		    ResetPasswordMain.activityInstance.setResult(2, intent);
			ResetPasswordMain.activityInstance.finish();
		}
	}
}
