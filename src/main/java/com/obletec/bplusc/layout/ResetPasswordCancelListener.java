/*
 * A click listener that only dismisses the ReaderDialog it was built with. The reset-password
 * activity stays open and no request is touched.
 */
package com.obletec.bplusc.layout;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Cancel listener.
 * 
 */
class ResetPasswordCancelListener implements View.OnClickListener {
	final ResetPasswordMain resetPasswordMain;
	final ReaderDialog dialog;
	
	ResetPasswordCancelListener(ResetPasswordMain _passwordMain, final ReaderDialog _dialog) {
		resetPasswordMain = _passwordMain;
		dialog = _dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
