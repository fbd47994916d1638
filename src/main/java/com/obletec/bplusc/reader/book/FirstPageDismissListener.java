/*
 * Cancel handler for the first-page error dialog, covering the exit that bypasses both buttons.
 */
package com.obletec.bplusc.reader.book;

import android.content.DialogInterface;

/** First page failed to load and the dialog was cancelled (back key): the reader closes. */
class FirstPageDismissListener implements DialogInterface.OnCancelListener {
    final BookReader reader;

    FirstPageDismissListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Fires only on cancel, not on the dismiss() calls made by the confirm and cancel buttons.
        reader.finish();
    }
}
