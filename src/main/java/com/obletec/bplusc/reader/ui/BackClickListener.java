/*
 * A click handler bound to a CommentIssue screen, reading and writing its fields directly.
 */
package com.obletec.bplusc.reader.ui;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkState;
import com.solraren.client.R;

/**
 * Submit button of the comment screen: checks the typed text and the network, then sends the
 * comment or feedback with a loading dialog shown.
 */
class BackClickListener implements View.OnClickListener {
    final CommentIssue activity;

    BackClickListener(CommentIssue commentIssue) {
        activity = commentIssue;
    }

    @Override
    public void onClick(View v) {
        String text = activity.contentInput.getText().toString().trim();
        // Text equal to the screen's emptyText after trimming is refused with a toast.
        if (text.equals(activity.emptyText)) {
            Toast.makeText(activity, R.string.comment_issue_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkState.getInstance().isNetworkAvailable()) {
            Toast.makeText(activity, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored before submitting; CommentHandler's retry calls submitComment without touching
        // commentText, so the same value stays in place.
        activity.commentText = text;
        activity.showLoading();
        activity.submitComment();
    }
}
