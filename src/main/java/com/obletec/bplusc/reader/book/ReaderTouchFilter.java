package com.obletec.bplusc.reader.book;

import android.view.MotionEvent;
import android.view.View;

import com.neusoft.reader.ui.pageflip.PageFlipTouchFilter;

/**
 * Touch filter for page flip widget.
 * Determines whether touch events should be handled based on
 * the tools bar visibility, the bookmark view and the page flip state.
 */
class ReaderTouchFilter implements PageFlipTouchFilter {

    ReaderTouchFilter(BookReader inner) {
        this.reader = inner;
    }

    BookReader reader;

    /**
     * Returning false rejects the touch, and views other than these two always accept it. Because
     * && binds tighter than ||, each condition below is a separate reason to reject.
     */
    @Override
    public boolean accept(View view, MotionEvent motioneventB) {
        if (view != reader.pageFlipWidget) {

            // The bookmark view rejects touches while the tools bar is VISIBLE (0), the flip
            // widget is not idle, or flagB is set.
            if (view == reader.bookMarkView) {
                if (reader.toolsBar != null
                        && reader.toolsBar.getVisibility() == View.VISIBLE
                        || reader.pageFlipWidget != null
                        && !reader.pageFlipWidget.isIdle())
                    return false;
                if(reader.flagB){
                    return false;
                }
            }
            return true;
        }
        // The flip widget rejects touches while a bookmark drag is in progress, flagB is set, or
        // the tools bar is shown.
        if (reader.bookMarkView != null && reader.bookMarkView.isDragging()
                || reader.flagB || reader.toolsBar != null && reader.toolsBar.isShown())
            return false;
        return true;
    }
}
