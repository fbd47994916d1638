/*
 * Shows the right highlight image while the entry area is pressed and hides it on release or
 * cancel. It returns false, so the entry area's click listener, which opens the full list, still
 * gets the tap.
 */
package com.obletec.bplusc.recentlyread;

import android.view.MotionEvent;
import android.view.View;

class RightAreaTouchListener implements View.OnTouchListener {
    final RecentlyReadBlock block;

    RightAreaTouchListener(RecentlyReadBlock block) {
        this.block = block;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            block.rightClickArea.setVisibility(View.VISIBLE);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            block.rightClickArea.setVisibility(View.INVISIBLE);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            block.rightClickArea.setVisibility(View.INVISIBLE);
        }
        return false;
    }

}
