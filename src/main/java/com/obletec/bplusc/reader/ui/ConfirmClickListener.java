/*
 * Holds the comment activity and its exit dialog, and on a click closes both.
 */
package com.obletec.bplusc.reader.ui;

import android.view.View;

/**
 * Confirm button of the exit dialog: drops the typed text and closes the screen.
 */
class ConfirmClickListener implements View.OnClickListener {
    final CommentIssue activity;
    final ReaderDialog dialog;

    ConfirmClickListener(CommentIssue commentIssue, ReaderDialog readerDialog) {
        activity = commentIssue;
        dialog = readerDialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before finish, so it does not outlive the window of the activity
        // it belongs to.
        dialog.dismiss();
        activity.finish();
    }
}
