package com.obletec.bplusc.layout;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Listener to handle press event to close the dialog.
 *
 */
final class DialogCancelListener implements View.OnClickListener {
	/**
	 * Dismisses the dialog and does nothing more.
	 */
	final ReaderDialog dialog;
	
	DialogCancelListener(final ReaderDialog _dialog) {
		dialog = _dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
