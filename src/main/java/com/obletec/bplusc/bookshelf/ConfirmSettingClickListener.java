/*
 * On confirm, opens a bookshelf dialog anchored to the shelf controller's root view, saves the
 * owner's checkbox state to AppConfig, and then cancels the calling dialog.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.ui.ReaderDialog;

class ConfirmSettingClickListener implements View.OnClickListener {
	final LocalLoginUtil owner;
	final ReaderDialog dialog;
	private BookShelfDialog confirmDialog;
	
	ConfirmSettingClickListener(LocalLoginUtil owner, ReaderDialog dialog) {
		super();
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		// A new dialog is built on every click and stored in the field, replacing any earlier one.
		confirmDialog =new BookShelfDialog(CMActivity.getCurrentActivity());
		confirmDialog.setAnchor(LocalMainActivity.getInstance().getBookShelfController().rootView);
		confirmDialog.show();
		// The checkbox is read at click time, so the saved value is whatever the user left it at.
		if (owner.checkBox.isChecked()) {
			AppConfig.setDialogCheckboxChecked(true);
		} else {
			AppConfig.setDialogCheckboxChecked(false);
		}
		dialog.cancel();
	}
}
