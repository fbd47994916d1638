package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.HeadSetCallback;

/** Pulling the headset out pauses read-aloud, as the pause button does. */
class HeadSetPlugCallback implements HeadSetCallback {
    final BookReader reader;

    HeadSetPlugCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onHeadSetPlugged(boolean plugged) {
        if (!plugged && reader.hasKeyGate) {
            reader.pauseSpeaking2();
            reader.backPressed = true;
        }
    }
}
