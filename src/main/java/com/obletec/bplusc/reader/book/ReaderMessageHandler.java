/*
 * Handles three message codes on the reader's Handler: 1 retries TTS after an error, 2 destroys
 * and clears the speech synthesizer, and 3 refreshes the TTS toolbar. Other codes are ignored.
 */
package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.plugin.PluginChecker;
import com.obletec.bplusc.reader.ChapterLoadResult;

/** Handler for BookReader messages. */
class ReaderMessageHandler extends Handler {
    final BookReader reader;

    ReaderMessageHandler(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Errors with code -1, and any error while hasKeyGate is clear, are ignored. Each
                // other error increments ttsRetryCount. Counts 1 to 5 pause and save progress. The
                // sixth resets the count to 0, hides loading and, at chapter end with local TTS
                // available, switches to the local engine.
                if (reader.hasKeyGate && msg.getData().getInt("errorCode") != -1) {
                    reader.ttsRetryCount++;
                    if (reader.ttsRetryCount <= 5) {
                        reader.pauseAndSaveProgress();
                    } else {
                        reader.ttsRetryCount = 0;
                        if (reader.loadingView != null) {
                            reader.loadingView.hide();
                        }
                        if (reader.chapterEnd && PluginChecker.isLocalTtsAvailable()) {
                            reader.moreListener.onAction(ChapterLoadResult.TTS_LOCAL);
                        }
                    }
                }
                break;
            case 2:
                if (reader.speechSynthesizer != null) {
                    reader.speechSynthesizer.destroy();
                    reader.speechSynthesizer = null;
                }
                break;
            case 3:
                reader.refreshTtsToolbar();
                break;
            default:
                break;
        }
    }
}
