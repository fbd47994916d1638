/*
 * On click, checks the account name; only if it passes does it hide the keyboard and submit the
 * account.
 */
package com.obletec.bplusc.layout;

import android.view.View;

class ResetPasswordNextClickListener implements View.OnClickListener {
	final ResetPasswordMain resetPasswordMain;
	
	ResetPasswordNextClickListener(ResetPasswordMain _passwordMain) {
		resetPasswordMain = _passwordMain;
	}
	
	@Override
	public void onClick(View v) {
		if (resetPasswordMain.checkAccountName2()) {
			resetPasswordMain.hideSoftInput();
			resetPasswordMain.submitAccount();
		}
	}
}
