package com.obletec.bplusc.layout;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Listener to handle press event to close the dialog.
 *
 */
final class DialogCloseListener implements View.OnClickListener {
	/**
	 * Plain dismiss, with no other action.
	 */
	final ReaderDialog dialog;
	
	DialogCloseListener(final ReaderDialog _dialog) {
		dialog = _dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
