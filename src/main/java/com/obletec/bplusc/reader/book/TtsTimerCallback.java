/*
 * Callback interface that TTSTimerView calls with the timer value of the clicked button.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ChapterLoadResult;

/**
 * Choice made in TTSTimerView: one of TIMER10..TIMER120.
 */
public interface TtsTimerCallback {

    void onTimerSelected(ChapterLoadResult timer);
}
