package com.obletec.bplusc.reader;

/**
 * Play/pause events from outside the reader (the TTS notification, a headset button), passed on
 * by ReaderSettingsManager.
 */
public interface ReaderEventListener {

    /** Play/pause pressed. */
    void onToggle();

    /** Playback must pause (headset unplugged). */
    void onPauseToggle();
}
