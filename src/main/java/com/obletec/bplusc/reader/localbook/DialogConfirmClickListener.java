/*
 * Confirm handler for a reader dialog: shows the TTS more view with the flag fixed at
 * construction, then dismisses the dialog.
 */
package com.obletec.bplusc.reader.localbook;

import android.view.View;

class DialogConfirmClickListener implements android.view.View.OnClickListener {

	final LocalBookReader reader;

	final boolean flag;

	final com.obletec.bplusc.reader.ui.ReaderDialog dialog;

	DialogConfirmClickListener(LocalBookReader reader, boolean flag, com.obletec.bplusc.reader.ui.ReaderDialog dialog) {
		this.reader = reader;
		this.flag = flag;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		reader.showTtsMoreView(flag);
		dialog.dismiss();
	}
}
