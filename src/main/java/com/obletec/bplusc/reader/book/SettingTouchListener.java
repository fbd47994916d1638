/*
 * Touch handler that mirrors the finger on the more-settings screen's back area as that area's
 * pressed state.
 */
package com.obletec.bplusc.reader.book;

import android.view.MotionEvent;
import android.view.View;

/** The back area of the more-settings screen shows itself pressed while touched. */
class SettingTouchListener implements View.OnTouchListener {
    final ReaderSettingMoreActivity activity;

    SettingTouchListener(ReaderSettingMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // The area is pressed only during down and move, and up, cancel and any other action clear
        // it. Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        activity.backLayout.setPressed(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
        return false;
    }
}
