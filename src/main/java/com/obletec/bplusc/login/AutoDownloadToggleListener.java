/*
 * Lets a click on the attached view flip the alert's auto-download checkbox, keeping AppConfig in
 * step and saving it.
 */
package com.obletec.bplusc.login;

import android.view.View;

import com.obletec.bplusc.preferences.AppConfig;

class AutoDownloadToggleListener implements View.OnClickListener {
	
	final OfflineDownloadAlert alert;
			
	AutoDownloadToggleListener(OfflineDownloadAlert alert) {
		this.alert = alert;
	}

	@Override
	public void onClick(View view) {
		// Box and setting are flipped together, so they stay equal after each click.
		if(this.alert.autoDownloadCheckBox.isChecked()){
			this.alert.autoDownloadCheckBox.setChecked(false);
			AppConfig.setAutoDownload(false);
		}else{
			this.alert.autoDownloadCheckBox.setChecked(true);
			AppConfig.setAutoDownload(true);
		}
		AppConfig.save();
	}
}
