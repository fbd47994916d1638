/*
 * Records where a touch on the comment input began and how many lines the input held, then on each
 * move decides whether the parent may take the gesture. All of this state is kept in fields of the
 * CommentIssue activity.
 */
package com.obletec.bplusc.reader.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the input box scroll its own text: once the text has more lines than the box shows, a
 * mostly vertical drag is kept from the parent layout.
 */
class CommentTouchListener implements View.OnTouchListener {
    final CommentIssue activity;

    CommentTouchListener(CommentIssue commentIssue) {
        activity = commentIssue;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            activity.downX = event.getX();
            activity.downY = event.getY();
            // The line count is taken once, at the press, and compared on every later move.
            activity.inputLines = activity.contentInput.getLineCount();
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = Math.abs(event.getX() - activity.downX);
            float dy = Math.abs(event.getY() - activity.downY);
            // Math.max stops a zero line height from dividing by zero. For example, a 300 px box
            // with 50 px lines shows 6 lines, so 8 typed lines and a drag of dy 40, dx 10 keep the
            // parent out.
            int visibleLines = activity.contentInput.getHeight() / Math.max(1, activity.contentInput.getLineHeight());
            if (dy > dx && activity.inputLines > visibleLines && v.getParent() != null) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        default:
            break;
        }
        // Returning false lets the input still handle the touch itself, for scrolling and the
        // cursor.
        return false;
    }
}
