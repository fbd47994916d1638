/*
 * Handles the comment screen's replies: it hides the loading view, then finishes, offers a retry
 * through ErrorDialog, or shows a toast. The retry path calls back into CommentIssue to resend.
 */
package com.obletec.bplusc.reader.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginResendListener;
import com.obletec.bplusc.util.DeviceInfo;
import com.solraren.client.R;

/**
 * Replies of the comment screen: what 72 (submitComment, submitFeedback) and 6 (addPhbComment),
 * arg1 the result code. 0 closes the screen; -1 and 7071 offer a retry; other codes show their
 * message.
 */
class CommentHandler extends Handler {
    final CommentIssue activity;

    CommentHandler(CommentIssue commentIssue) {
        activity = commentIssue;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Replies that arrive while CommentIssue.getInstance() is null, and any other message
        // code, are dropped without hiding the loading view.
        if (CommentIssue.getInstance() == null || (msg.what != 72 && msg.what != 6)) {
            return;
        }
        activity.hideLoading();
        String code = String.valueOf(msg.arg1);
        if ("0".equals(code)) {
            // A null contentId selects the feedback message, otherwise the comment message.
            Toast.makeText(activity, activity.contentId == null ? R.string.feedback_success
                    : R.string.comment_issue_success, Toast.LENGTH_SHORT).show();
            activity.finish();
        } else if ("-1".equals(code) || "7071".equals(code)) {
            // Only one retry dialog is shown at a time; a second failure while it is open shows
            // nothing.
            if (!ErrorDialog.isShowing(activity)) {
                activity.layoutHelper = new ErrorDialog(activity);
                activity.layoutHelper.show(true, code, new LoginResendListener() {
                    @Override
                    public void resendRequest(boolean resend) {
                        // Resends only when the user agrees and the instance is still set.
                        if (resend && CommentIssue.getInstance() != null) {
                            activity.showLoading();
                            activity.submitComment();
                        }
                    }
                });
            }
        } else {
            Toast.makeText(activity, DeviceInfo.getErrorMessage(code), Toast.LENGTH_SHORT).show();
        }
    }
}
