/*
 * Acts as a plain close button: each click dismisses the stored dialog and changes no other state
 * in the activity or anywhere else.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class DialogDismissOnClickListener implements View.OnClickListener {
	
	final LocalMainActivity activity;
	final ReaderDialog dialog;
	
	DialogDismissOnClickListener(LocalMainActivity activity, ReaderDialog dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
