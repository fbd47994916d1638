/*
 * Body of the batch-download worker thread that BatchDownloadStartListener starts.
 */
package com.obletec.bplusc.login;

import android.os.Looper;

class BatchDownloadRunnable implements Runnable {
	
	final BatchDownloadStartListener parent ;
	
	BatchDownloadRunnable(BatchDownloadStartListener parent ) {
		this.parent = parent;
	}

	@Override
	public void run() {
	    // A thread needs a Looper before any Handler can be created on it.
	    Looper.prepare();
	    parent.alert.startBatchDownload();
	}
}
