package com.obletec.bplusc.reader.pdf;

import java.util.concurrent.CountDownLatch;

/**
 * Posts the zoom change to the UI handler and blocks until the gallery releases the latch.
 */
class UiSyncRunnable implements Runnable {

	final ToolbarButtonListener listener;

	UiSyncRunnable(ToolbarButtonListener listener) {
		this.listener = listener;
	}

	/**
	 * Must run off the UI handler's thread: waiting on the latch there would block the very post
	 * it waits for.
	 */
	@Override
	public void run() {
		/** A latch which the UI thread will release when the zoom change is done. */
		CountDownLatch latch = new CountDownLatch(1);

		// The latch is handed to the gallery, which releases it.
		listener.activity.uiHandler.post(new DeferredCropRunnable(this, latch));

		try {
			// Block the current thread until the zoom change completes
			latch.await();
		} catch (InterruptedException e1) {
			// run cannot throw checked exceptions, so interruption is rethrown unchecked.
			throw new RuntimeException(e1);
		}
	}
}
