/*
 * Mirrors the offline-download alert's auto-download checkbox into AppConfig and saves the setting
 * after each change.
 */
package com.obletec.bplusc.login;

import android.widget.CompoundButton;

import com.obletec.bplusc.preferences.AppConfig;

class AutoDownloadCheckListener implements CompoundButton.OnCheckedChangeListener {
	
	final OfflineDownloadAlert alert;
			
	AutoDownloadCheckListener(OfflineDownloadAlert alert) {
		this.alert = alert;
	}

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Reads the alert's checkbox instead of the isChecked argument; both hold the same state
		// here.
		if(this.alert.autoDownloadCheckBox.isChecked()){
            AppConfig.setAutoDownload(true);
		}else{
            AppConfig.setAutoDownload(false);
		}
		AppConfig.save();
    }
}
