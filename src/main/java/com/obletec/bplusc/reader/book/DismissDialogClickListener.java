/*
 * Dismisses the ReaderDialog given at construction on any click of a view it is attached to,
 * leaving reader state as it is.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/** Click listener that dismisses a dialog. */
class DismissDialogClickListener implements View.OnClickListener {
    final BookReader reader;
    final ReaderDialog dialog;

    DismissDialogClickListener(BookReader reader, ReaderDialog dialog) {
        this.reader = reader;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
