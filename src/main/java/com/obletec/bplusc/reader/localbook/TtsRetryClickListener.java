/*
 * Handles Retry in the read-aloud network dialog. It closes the reader's dialog, then hands the
 * play-button action back to the same TtsActionListener, so the retry goes down the normal play
 * path.
 */
package com.obletec.bplusc.reader.localbook;

import android.view.View;

import com.obletec.bplusc.reader.ChapterLoadResult;

/**
 * "Retry" in the network dialog of online read-aloud: the dialog closes and play is pressed again.
 */
class TtsRetryClickListener implements View.OnClickListener {
    final TtsActionListener listener;

    TtsRetryClickListener(TtsActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        this.listener.reader.readerDialog.dismiss();
        this.listener.onAction(ChapterLoadResult.TTSPLAYBUTTON);
    }
}
