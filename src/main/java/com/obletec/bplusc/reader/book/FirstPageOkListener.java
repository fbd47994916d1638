/*
 * Button handler for the read-aloud guide dialog, moving the user straight on to the read-aloud
 * controls.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/** First use of read-aloud: "OK" closes the guide and opens the read-aloud panel. */
class FirstPageOkListener implements View.OnClickListener {
    final BookReader reader;
    final ReaderDialog dialog;

    FirstPageOkListener(BookReader reader, ReaderDialog dialog) {
        this.reader = reader;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The guide is closed before the panel opens, so the two are never on screen together.
        dialog.dismiss();
        reader.showTtsMoreView(false);
    }
}
