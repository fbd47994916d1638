package com.obletec.bplusc.layout;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Listener to handle press event to dismiss the dialog.
 * 
 */
public final class DialogDismissListener implements View.OnClickListener {
	/**
	 * Only dismisses the dialog; nothing else happens.
	 */
	final ReaderDialog dialog;
	
	public DialogDismissListener(final ReaderDialog _dialog) {
		dialog = _dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
