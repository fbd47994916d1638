/*
 * On a focus interruption, pauses speaking only when hasKeyGate is set, then sets backPressed so
 * the connectivity receiver skips its pauseAndSaveProgress call.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.listeningbook.FocusListener;

/** Focus listener that pauses speaking when notified. */
class ListeningResumeListener implements FocusListener {
    final BookReader reader;

    ListeningResumeListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onInterrupted() {
        if (reader.hasKeyGate) {
            reader.pauseSpeaking2();
            reader.backPressed = true;
        }
    }
}
