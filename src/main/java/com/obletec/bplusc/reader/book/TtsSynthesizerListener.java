/*
 * Synthesizer callbacks that keep the reader's play controls, speech cursor and speech controller
 * in step with playback.
 */
package com.obletec.bplusc.reader.book;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

/**
 * Playback events of read-aloud. When the page's text has been spoken the reader turns to the next
 * page, whose display starts reading it (showScreenPageContent); errors go to the error handler.
 */
class TtsSynthesizerListener implements SynthesizerListener {
    final BookReader reader;

    TtsSynthesizerListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onSpeakBegin() {
        if (reader.ttsMoreView != null) {
            // Begin and resume show playing, and pause shows not playing; the second argument is
            // always false here.
            reader.ttsMoreView.updatePlayState(true, false, reader.hasKeyGate);
        }
    }

    @Override
    public void onSpeakPaused() {
        if (reader.ttsMoreView != null) {
            reader.ttsMoreView.updatePlayState(false, false, reader.hasKeyGate);
        }
    }

    @Override
    public void onSpeakResumed() {
        if (reader.ttsMoreView != null) {
            reader.ttsMoreView.updatePlayState(true, false, reader.hasKeyGate);
        }
    }

    @Override
    public void onSpeakProgress(int percent, int beginPos, int endPos) {
        // ttsCursor keeps the offset into the text last handed to the synthesizer, while
        // SpeakController turns that offset into a page offset.
        reader.ttsCursor = beginPos;
        if (reader.speakController != null) {
            reader.speakController.onProgress(beginPos);
        }
    }

    @Override
    public void onCompleted(SpeechError error) {
        // ttsCursor is reset to -1 after every utterance, whether or not it failed.
        reader.ttsCursor = -1;
        if (error != null) {
            reader.sendErrorMessage(error.getErrorCode());
        } else if (reader.hasKeyGate && !reader.backPressed) {
            reader.loadPreviousChapter();
        }
    }
}
