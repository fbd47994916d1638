/*
 * Applies a timer chosen in the TTS timer view. For each TIMER value it switches the panel back to
 * the more view and shows the choice there. It then sets the reader's timer, marks it active and
 * restarts the idle timer. Any other type is ignored.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ChapterLoadResult;

/** Timer callback for TTS auto-pause. */
class TtsTimerListener implements TtsTimerCallback {
    final TtsActionListener listener;

    TtsTimerListener(TtsActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTimerSelected(ChapterLoadResult type) {
        switch (type) {
            case TIMER10:
            case TIMER20:
            case TIMER30:
            case TIMER60:
            case TIMER90:
            case TIMER120:
                if (listener.reader.toolsBar != null) {
                    listener.reader.toolsBar.togglePanel(listener.reader.ttsMoreView, ChapterLoadResult.TTSBUTTON);
                }
                if (listener.reader.ttsMoreView != null) {
                    listener.reader.ttsMoreView.showTimer(type);
                }
                listener.reader.setTimer(type);
                // isTimerActive lets the next TTSTIMER press in TtsActionListener cancel this
                // timer.
                listener.reader.isTimerActive = true;
                listener.reader.startIdleTimer();
                break;
            default:
                break;
        }
    }
}
