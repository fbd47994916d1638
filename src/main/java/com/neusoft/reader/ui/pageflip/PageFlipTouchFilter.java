package com.neusoft.reader.ui.pageflip;

import android.view.MotionEvent;
import android.view.View;

/**
 * Decides whether a touch on a reader view may go on to the page flip handling.
 */
public interface PageFlipTouchFilter {
    /**
     * Returns false to reject the touch.
     */
    boolean accept(View view, MotionEvent event);
}
