/*
 * Cancel button of the TTS network-error dialog. It sets hasKeyGate, tells the settings manager
 * (obtained through the static BookReader instance) that TTS is paused, and dismisses ttsDialog.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ReaderSettingsManager;

/** Cancel listener for network error dialog */
class NetworkDialogCancelListener implements View.OnClickListener {
    final TtsActionListener listener;

    NetworkDialogCancelListener(TtsActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.reader.hasKeyGate = true;
        ReaderSettingsManager.getInstance(BookReader.instance).onTtsPaused();
        listener.reader.ttsDialog.dismiss();
    }
}
