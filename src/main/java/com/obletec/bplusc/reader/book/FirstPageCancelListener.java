/*
 * Button handler for the first-page error dialog; ends the reading session.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

/** First page failed to load: "cancel" closes the dialog and the reader. */
class FirstPageCancelListener implements View.OnClickListener {
    final BookReader reader;

    FirstPageCancelListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first releases the dialog's window before the activity goes away.
        reader.firstPageDialog.dismiss();
        reader.finish();
    }
}
