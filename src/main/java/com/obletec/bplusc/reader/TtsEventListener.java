/*
 * Both callbacks carry a ChapterLoadResult as the value telling which control fired.
 */
package com.obletec.bplusc.reader;

/**
 * Listener of the TTS panels (TTSMoreView): play, stop, more, voice, engine and timer buttons
 * (onAction), and the timer choices (onTimerAction).
 */
public interface TtsEventListener {

    void onAction(ChapterLoadResult type);

    void onTimerAction(ChapterLoadResult type);
}
