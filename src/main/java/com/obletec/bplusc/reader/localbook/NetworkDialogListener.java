/*
 * Handles cancelling of the online read-aloud network dialog. No button is involved. It asks the
 * reader's ReaderSettingsManager to show read-aloud as paused, and it holds the reader only for
 * that call.
 */
package com.obletec.bplusc.reader.localbook;

import android.content.DialogInterface;

import com.obletec.bplusc.reader.ReaderSettingsManager;

/**
 * The network dialog of online read-aloud was cancelled: read-aloud shows as paused.
 */
class NetworkDialogListener implements DialogInterface.OnCancelListener {
    final LocalBookReader reader;

    NetworkDialogListener(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ReaderSettingsManager.getInstance(this.reader).showPaused();
    }
}
