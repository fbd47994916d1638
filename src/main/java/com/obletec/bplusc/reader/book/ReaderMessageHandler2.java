package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that hides the tools bar popup on message 0.
 */
class ReaderMessageHandler2 extends Handler {

    final BookReader reader;

    ReaderMessageHandler2(BookReader inner) {
        this.reader = inner;
    }

    @Override
    public void handleMessage(Message message) {
        // Only message 0 dismisses the popup, and only while menuHideHandler is set.
        if (reader.menuHideHandler != null && message.what == 0)
            reader.toolsBar.dismissPopup();
    }
}
