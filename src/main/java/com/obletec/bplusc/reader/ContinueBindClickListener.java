/*
 * Click handler for the "continue" choice of the existing-record prompt: it closes the dialog and
 * resends the activity's bind action.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * 号码已有阅读记录(4022)时选择继续：关闭提示并发送绑定请求
 */
class ContinueBindClickListener implements View.OnClickListener {

	final BindAccountActivity activity;

	final ReaderDialog dialog;

	ContinueBindClickListener(BindAccountActivity activity, ReaderDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed first, so it is already gone when the bind request starts.
		dialog.dismiss();
		activity.sendRequest(activity.bindAccountAction);
	}
}
