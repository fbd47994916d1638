/*
 * Focus listener that pauses the current stream when playback is interrupted, then sets
 * pausedByFocus to false after pauseCurrent returns.
 */
package com.obletec.bplusc.reader.fm;

import com.obletec.bplusc.reader.listeningbook.FocusListener;

class ServiceStopListener implements FocusListener {

    final RadioFMService service;

    /**
     * Construct the class.
     * @param service   a RadioFMService instance
     */
    ServiceStopListener(final RadioFMService service) {
        this.service = service;
    }

    @Override
    public void onInterrupted() {
        service.pauseCurrent();
        service.pausedByFocus = false;
    }

}
