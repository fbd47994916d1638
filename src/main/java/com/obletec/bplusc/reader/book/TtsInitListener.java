/*
 * Speech engine init callback: any code other than 0 goes to the reader's sendErrorMessage, and 0
 * does nothing.
 */
package com.obletec.bplusc.reader.book;

import com.iflytek.cloud.InitListener;

/** Start of the speech engine: a failure is reported like a playback error. */
class TtsInitListener implements InitListener {
    final BookReader reader;

    TtsInitListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onInit(int code) {
        if (code != 0) {
            reader.sendErrorMessage(code);
        }
    }
}
