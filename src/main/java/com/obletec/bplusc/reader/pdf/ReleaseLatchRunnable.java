package com.obletec.bplusc.reader.pdf;

import java.util.concurrent.CountDownLatch;

/**
 * Resets the gallery zoom on the UI thread and hands it the latch.
 */
class ReleaseLatchRunnable implements Runnable {

	final RunAfterUiSync runAfterUiSync;
	final CountDownLatch latch;

	ReleaseLatchRunnable(RunAfterUiSync runAfterUiSync, CountDownLatch latch) {
		this.runAfterUiSync = runAfterUiSync;
		this.latch = latch;
	}

	@Override
	public void run() {
		// Always turns zoom off; the gallery must count down the latch or the posting thread stays
		// blocked.
		runAfterUiSync.activity.gallery.setZoomMode(false, latch);
	}

}
