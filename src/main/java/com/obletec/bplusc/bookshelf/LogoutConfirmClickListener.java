/*
 * On confirm, shows the owner's loading dialog, starts auto-login through loginHelper with
 * authHandler receiving the result, and then dismisses the dialog.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class LogoutConfirmClickListener implements View.OnClickListener {
	
	final LocalLoginUtil owner;
	final ReaderDialog dialog;
	
	LogoutConfirmClickListener(LocalLoginUtil owner, ReaderDialog dialog) {
		super();
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		owner.showLoadingDialog();
		
		owner.loginHelper.autoLogin(true, owner.authHandler);
		dialog.dismiss();
	}
	
}
