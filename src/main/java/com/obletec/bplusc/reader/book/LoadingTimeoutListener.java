/*
 * On a loading timeout, writes a debug log line with an empty tag and then calls the reader's
 * onDataReady, exactly as cancelling does.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.TimeoutCallback;

/** Callback for when loading times out. */
class LoadingTimeoutListener implements TimeoutCallback {
    final BookReader reader;

    LoadingTimeoutListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onTimeout() {
        Logger.d("", "zxc loading timeOut()");
        reader.onDataReady();
    }
}
