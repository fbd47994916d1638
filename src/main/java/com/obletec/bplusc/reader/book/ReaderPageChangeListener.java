/*
 * Handles the TTS speed setting. The page argument is taken as the new voice speed, which is
 * stored, applied and saved while playback is paused, and the idle timer is restarted afterwards.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ReaderPageListener;

/**
 * Listener for the TTS speed setting: stores and applies the new voice speed.
 */
class ReaderPageChangeListener implements ReaderPageListener {
    ReaderPageChangeListener(BookReader inner) {
        this.reader = inner;
    }

    BookReader reader;

    @Override
    public void onPagePositionChanged(int percent, int page) {
        // Usage is reported before the speed changes.
        reader.reportTtsUsage();
        reader.voiceSpeed = page;
        reader.setVoiceSpeed(reader.voiceSpeed);
        reader.pauseTtsPlayback();
        String playState = reader.speechSynthesizer
                .getParameter("tts_play_state");
        if(!reader.hasKeyGate && !playState.equals("2") && playState.equals("0")) {
        }
        reader.saveVoiceSettings();
        reader.startIdleTimer();
    }
}
