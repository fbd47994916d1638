package com.obletec.bplusc.reader.pdf;

import java.util.concurrent.CountDownLatch;

/**
 * Applies the zoom state to the gallery on the UI thread and hands it the latch.
 */
class DeferredCropRunnable implements Runnable {
	final UiSyncRunnable syncRunnable;
	final CountDownLatch latch;

	DeferredCropRunnable(UiSyncRunnable syncRunnable, CountDownLatch latch) {
		this.syncRunnable = syncRunnable;
		this.latch = latch;
	}

	@Override
	public void run() {
		// Scale above 1.0 turns gallery zoom on; both branches pass the latch, since the waiting
		// thread depends on it.
		if (syncRunnable.listener.activity.getCurrentScale() > 1.0f) {
			syncRunnable.listener.activity.gallery.setZoomMode(true, latch);
		} else {
			syncRunnable.listener.activity.gallery.setZoomMode(false, latch);
		}
	}
}
