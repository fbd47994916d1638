/*
 * Starts the alert's batch download on a new, named thread, then closes the alert at once without
 * waiting.
 */
package com.obletec.bplusc.login;

import android.view.View;

class BatchDownloadStartListener implements View.OnClickListener {
	
	final OfflineDownloadAlert alert;
			
	BatchDownloadStartListener(OfflineDownloadAlert alert) {
		this.alert = alert;
	}

	@Override
	public void onClick(View view) {
	     Thread thread = new Thread(new BatchDownloadRunnable(this));
	     thread.setName("LOCALBOOKSHELF_BATCH_DOWNLOAD_ALL_START");
	     thread.start();
	     // The runnable still reaches the alert through this listener after finish() runs.
	     this.alert.finish();
	}
}
