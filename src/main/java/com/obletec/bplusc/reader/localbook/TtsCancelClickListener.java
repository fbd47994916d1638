/*
 * Handles Cancel in the read-aloud network dialog. It reaches the reader through the
 * TtsActionListener it was built with, closes the reader's dialog, then stops reading.
 */
package com.obletec.bplusc.reader.localbook;

import android.view.View;

/**
 * "Cancel" in the network dialog of online read-aloud: the dialog closes and reading stops.
 */
class TtsCancelClickListener implements View.OnClickListener {
    final TtsActionListener listener;

    TtsCancelClickListener(TtsActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        this.listener.reader.readerDialog.dismiss();
        this.listener.reader.stopReading();
    }
}
