/*
 * Runs on the looper of the thread that created it and forwards every reply to the owning
 * BookReader, with the numeric status turned into a string.
 */
package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

/**
 * Receives the presenters' replies (what = request tag, arg1 = status, obj = parsed reply) and
 * hands them to BookReader.dispatchResult with the status as a string.
 */
class BookmarkHandler extends Handler {
    final BookReader reader;

    BookmarkHandler(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void handleMessage(Message msg) {
        // Replies that come back once the reader is destroyed are dropped: clear() let go of the
        // queues they are matched against.
        if (!reader.isDestroyed()) {
            reader.dispatchResult(String.valueOf(msg.arg1), msg.what, msg.obj);
        }
    }
}
