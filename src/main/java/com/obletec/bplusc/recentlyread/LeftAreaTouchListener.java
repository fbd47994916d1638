/*
 * Shows the left highlight image while a finger is down on the left layout and hides it on release
 * or cancel. Returning false leaves the event unconsumed, so the same view's click and long-click
 * listeners still fire.
 */
package com.obletec.bplusc.recentlyread;

import android.view.MotionEvent;
import android.view.View;

class LeftAreaTouchListener implements View.OnTouchListener {
    final RecentlyReadBlock block;

    LeftAreaTouchListener(RecentlyReadBlock block) {
        this.block = block;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            block.leftClickArea.setVisibility(View.VISIBLE);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            block.leftClickArea.setVisibility(View.INVISIBLE);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            block.leftClickArea.setVisibility(View.INVISIBLE);
        }
        return false;
    }

}
