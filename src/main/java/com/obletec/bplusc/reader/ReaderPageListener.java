/*
 * TTSMoreView passes the slider's progress as both arguments.
 */
package com.obletec.bplusc.reader;

/**
 * Listener of a slider in the reader's TTS panel (TTSMoreView): the new position in percent and
 * its value.
 */
public interface ReaderPageListener {

    void onPagePositionChanged(int percent, int value);
}
