/*
 * Cancel handler for a reader dialog: stops reading, dismisses the dialog, then clears the
 * reader's ttsActive flag.
 */
package com.obletec.bplusc.reader.localbook;

import android.view.View;

class DialogCancelClickListener implements android.view.View.OnClickListener {

	final LocalBookReader reader;

	final com.obletec.bplusc.reader.ui.ReaderDialog dialog;

	DialogCancelClickListener(LocalBookReader reader, com.obletec.bplusc.reader.ui.ReaderDialog dialog) {
		this.reader = reader;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		reader.stopReading();
		dialog.dismiss();
		// Cleared so later TTS-state callbacks skip their synthesizer play-state check.
		reader.ttsActive = false;
	}
}
