/*
 * On confirm, copies the owner's checkbox state into AppConfig and then cancels the dialog. Unlike
 * ConfirmSettingClickListener, it opens no follow-up dialog.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.ui.ReaderDialog;

class SettingConfirmClickListener implements View.OnClickListener {
	final LocalLoginUtil owner;
	final ReaderDialog dialog;
	
	SettingConfirmClickListener(LocalLoginUtil owner, ReaderDialog dialog) {
		super();
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		if (owner.checkBox.isChecked()) {
			AppConfig.setDialogCheckboxChecked(true);
		} else {
			AppConfig.setDialogCheckboxChecked(false);
		}
		dialog.cancel();
	}
}
