/*
 * Pause-all button of the offline-download alert: runs a DownloadTask with DOWNLOAD_ALL_PAUSE,
 * closes the alert, then notifies DeviceInfo.
 */
package com.obletec.bplusc.login;

import android.os.Bundle;
import android.view.View;

import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.util.DeviceInfo;

class PauseAllDownloadListener implements View.OnClickListener {
	
	final OfflineDownloadAlert alert;
			
	PauseAllDownloadListener(OfflineDownloadAlert alert) {
		this.alert = alert;
	}

	@Override
	public void onClick(View view) {
		DownloadTask downloadall = new DownloadTask(this.alert, null, DownloadAction.DOWNLOAD_ALL_PAUSE);
        // The cast makes the varargs array hold one null Bundle rather than passing a null array.
        downloadall.execute((Bundle) null);
        this.alert.finish();
        DeviceInfo.onPauseAllDownloads();
	}
}
