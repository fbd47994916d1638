/*
 * A click listener that dismisses the ReaderDialog passed at construction. It neither finishes
 * ResetPasswordMain nor changes its state, so the user stays on the current page.
 */
package com.obletec.bplusc.layout;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Click listener for dialog's confirm button, only to dismiss itself.
 *
 */
class ResetPasswordDismissListener implements View.OnClickListener {
	final ResetPasswordMain resetPasswordMain;
	final ReaderDialog dialog;
	
	ResetPasswordDismissListener(ResetPasswordMain _passwordMain, final ReaderDialog _dialog) {
		resetPasswordMain = _passwordMain;
		dialog = _dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
