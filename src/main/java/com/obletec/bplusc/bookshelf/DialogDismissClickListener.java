/*
 * Treats a click as giving up on login: it runs the owner's login-failed callback first and then
 * dismisses the dialog.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class DialogDismissClickListener implements View.OnClickListener {
	
	final LocalLoginUtil owner;
	final ReaderDialog dialog;
	
	DialogDismissClickListener(LocalLoginUtil owner, ReaderDialog dialog) {
		super();
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		owner.onLoginFailedCallback();
		dialog.dismiss();
	}
	
}
