/*
 * Connects the ClockTimer to the service: each progress tick forwards the remaining time with the
 * service's timerMode to the listener if one is attached, and a clock error cancels the timer and
 * stops playback.
 */
package com.obletec.bplusc.reader.fm;

import com.obletec.bplusc.reader.listeningbook.ClockCallback;
import com.obletec.bplusc.reader.listeningbook.ClockTimer;

class ServicePlaybackListener implements ClockCallback {

    final RadioFMService service;

    /**
     * Construct the class.
     * @param service   a RadioFMService instance
     */
    ServicePlaybackListener(final RadioFMService service) {
        this.service = service;
    }

    @Override
    public void onProgress(final long leftTime) {
        if (null != this.service.getListener()) {
            this.service.getListener().onTimerSet(this.service.timerMode, leftTime);
        }
    }

    @Override
    public void onPlaybackError(final ClockTimer clock) {
        this.service.cancelTimer();
        this.service.stopPlayer();
    }

}
