/*
 * When the loading view is cancelled, calls the reader's onDataReady, the same path the loading
 * timeout takes.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.view.CancelCallback;

/** Cancel callback for the loading view */
class LoadingCancelListener implements CancelCallback {
    final BookReader reader;

    LoadingCancelListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void cancel() {
        reader.onDataReady();
    }
}
