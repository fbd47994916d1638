package com.obletec.bplusc.reader.pdf;

import java.util.concurrent.CountDownLatch;

/**
 * Resets the gallery zoom on the UI handler, waits until that is done and then runs the activity's follow-up task.
 */
class RunAfterUiSync implements Runnable {
	final PDFMainActivity activity;

	RunAfterUiSync(PDFMainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Must not run on the UI handler's thread, or the await never returns.
	 */
	@Override
	public void run() {
		// A latch used to block this thread until the UI thread has reset the zoom.
		CountDownLatch latch = new CountDownLatch(1);

		// The latch is handed to the gallery, which releases it.
		activity.uiHandler.post(new ReleaseLatchRunnable(this, latch));

		try {
			// Block the current thread until the zoom reset completes on the UI thread.
			latch.await();
		} catch (InterruptedException e1) {
			throw new RuntimeException(e1);
		}

		// Runs only after the latch is released, so the follow-up sees zoom already reset; an
		// interruption skips it.
		activity.afterResetTask.run();
	}
}
