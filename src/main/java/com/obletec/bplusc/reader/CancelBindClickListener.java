/*
 * Dismisses the dialog it was built with on click; the bind is left as it was and the activity is
 * not called.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * 号码已有阅读记录(4022)时选择取消：只关闭提示
 */
class CancelBindClickListener implements View.OnClickListener {

	final BindAccountActivity activity;

	final ReaderDialog dialog;

	CancelBindClickListener(BindAccountActivity activity, ReaderDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
