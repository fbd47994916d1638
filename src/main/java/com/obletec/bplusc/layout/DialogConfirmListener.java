package com.obletec.bplusc.layout;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Listener to handle press event of the dialog's confirm button.
 *
 */
final class DialogConfirmListener implements View.OnClickListener {
	/**
	 * Closes the dialog only.
	 */
	final ReaderDialog dialog;
	
	DialogConfirmListener(final ReaderDialog _dialog) {
		dialog = _dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
