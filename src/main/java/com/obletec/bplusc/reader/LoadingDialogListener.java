/*
 * Cancel callback for the bind screen's loading box that only sets the activity's ignoreResponses
 * flag and does not stop any request.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.view.CancelCallback;

/**
 * 加载框被用户取消：之后到达的回应不再处理
 */
class LoadingDialogListener implements CancelCallback {

	final BindAccountActivity activity;

	LoadingDialogListener(BindAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void cancel() {
		activity.ignoreResponses = true;
	}
}
