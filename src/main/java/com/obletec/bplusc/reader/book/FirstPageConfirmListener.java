/*
 * Button handler for the first-page error dialog; keeps the reader open and tries again.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

/** First page failed to load: "confirm" closes the dialog and loads it again. */
class FirstPageConfirmListener implements View.OnClickListener {
    final BookReader reader;

    FirstPageConfirmListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        // dismiss() does not fire the dialog's OnCancelListener, so FirstPageDismissListener does
        // not close the reader here.
        reader.firstPageDialog.dismiss();
        reader.retryLoading();
    }
}
