/*
 * Timer callback that keeps the read-aloud panel's countdown current and shuts read-aloud down
 * when the timer reports an error.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.listeningbook.ClockCallback;
import com.obletec.bplusc.reader.listeningbook.ClockTimer;

/** Sleep timer of read-aloud: shows the time left, and stops reading when it runs out. */
class ReaderClockCallback implements ClockCallback {
    final BookReader reader;

    ReaderClockCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onProgress(long leftTime) {
        // The panel may not have been created, in which case the tick is skipped.
        if (reader.ttsMoreView != null) {
            reader.ttsMoreView.setTimeLeft(leftTime);
        }
    }

    @Override
    public void onPlaybackError(ClockTimer clock) {
        // Speech stops first, then the timer is cancelled so it does not keep ticking.
        reader.stopSpeaking2();
        reader.cancelTimer();
    }
}
