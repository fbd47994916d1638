/*
 * Dismisses the ReaderDialog passed to its constructor whenever a view it is attached to is
 * clicked, without changing any reader state.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/** Click listener that closes a dialog. */
class CloseDialogClickListener implements View.OnClickListener {
    final BookReader reader;
    final ReaderDialog dialog;

    CloseDialogClickListener(BookReader reader, ReaderDialog dialog) {
        this.reader = reader;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
