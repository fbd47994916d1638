/*
 * When the dialog is cancelled in any way, the owner's checkbox state is still saved to AppConfig,
 * just as on the confirm path.
 */
package com.obletec.bplusc.bookshelf;

import android.content.DialogInterface;

import com.obletec.bplusc.preferences.AppConfig;

class SettingCancelListener implements DialogInterface.OnCancelListener {
	final LocalLoginUtil owner;
	
	SettingCancelListener(LocalLoginUtil owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if (owner.checkBox.isChecked()) {
			AppConfig.setDialogCheckboxChecked(true);
		} else {
			AppConfig.setDialogCheckboxChecked(false);
		}
	}
}
