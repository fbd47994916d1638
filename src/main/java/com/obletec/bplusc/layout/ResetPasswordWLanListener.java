/*
 * Dialog listener that dismisses the dialog, finishes the live ResetPasswordMain instance, and
 * starts WLanRegister through the resetPasswordMain reference.
 */
package com.obletec.bplusc.layout;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Special click listener for WLan, just go to the register page again.
 *
 */
class ResetPasswordWLanListener implements View.OnClickListener {
	final ResetPasswordMain resetPasswordMain;
	final ReaderDialog dialog;
	
	ResetPasswordWLanListener(ResetPasswordMain _passwordMain, final ReaderDialog _dialog) {
		resetPasswordMain = _passwordMain;
		dialog = _dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if (null != ResetPasswordMain.activityInstance) {
			ResetPasswordMain.activityInstance.finish();
		}
		// Only finish() is guarded by the null check, so this start runs in every case.
		Intent intent = new Intent(ResetPasswordMain.activityInstance, WLanRegister.class);
        resetPasswordMain.startActivity(intent);
	}
}
