package com.obletec.bplusc.reader.pdf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

class DialogDismissingRunnable implements Runnable {
	private final Runnable task;
	private final Handler handler;
	/**
	 * One dismisser instance is reused; it reaches the dialog through this owner.
	 */
	private final Runnable dismissRunnable = new DialogDismisser(this);
	final ProgressDialog dialog;

	/**
	 * @param dialog
	 *            - The dialog to dismiss once the task is done.
	 * @param task
	 *            - The task to run.
	 * @param handler
	 *            - Handler that dismisses the dialog after the task completes.
	 */
	public DialogDismissingRunnable(Activity activity, Runnable task, ProgressDialog dialog, Handler handler) {
		this.dialog = dialog;
		this.task = task;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			task.run();
		} finally {
			// Dismiss the dialog through the handler.
			handler.post(dismissRunnable);
		}
	}
}
