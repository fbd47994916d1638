/*
 * A click handler that dismisses the given ReaderDialog and does nothing else, leaving the
 * CommentIssue screen open.
 */
package com.obletec.bplusc.reader.ui;

import android.view.View;

/**
 * Cancel button of the exit dialog: stays on the screen.
 */
class CancelClickListener implements View.OnClickListener {
    final CommentIssue activity;
    final ReaderDialog dialog;

    CancelClickListener(CommentIssue commentIssue, ReaderDialog readerDialog) {
        activity = commentIssue;
        dialog = readerDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
