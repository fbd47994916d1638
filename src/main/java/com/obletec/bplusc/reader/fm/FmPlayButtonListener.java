/*
 * Timeout callback that stops the shared radio player when the timer expires; it goes through the
 * static service instance and does nothing if no service is running.
 */
package com.obletec.bplusc.reader.fm;

import com.obletec.bplusc.view.TimeoutCallback;

class FmPlayButtonListener implements TimeoutCallback {

    final RadioFMActivity activity;

    /**
     * Construct the class.
     * @param activity  a RadioFMActivity instance
     */
    FmPlayButtonListener(final RadioFMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeout() {
        if (RadioFMService.getInstance() != null) {
            RadioFMService.getInstance().stopPlayer();
        }
    }

}
