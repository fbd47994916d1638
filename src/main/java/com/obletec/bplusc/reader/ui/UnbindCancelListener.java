/*
 * Holds the account screen and its unbind dialog. A click only dismisses the dialog, and no
 * request is sent.
 */
package com.obletec.bplusc.reader.ui;

import android.view.View;

/**
 * Cancel button of the unbind dialog: closes the dialog and keeps the pay phone bound.
 */
class UnbindCancelListener implements
        android.view.View.OnClickListener {
    final PayAccountManagerActivity activity;
    final ReaderDialog dialog;

    UnbindCancelListener(PayAccountManagerActivity startActivity,
            ReaderDialog readerDialog) {
        activity = startActivity;
        dialog = readerDialog;
    }

    @Override
    public void onClick(View v) {
        // Dismiss, not cancel, so any cancel listener on the dialog is not called.
        dialog.dismiss();
    }
}
