/*
 * Frame around the reading area that turns a downward pull into a bookmark toggle and draws the
 * bookmark ribbon. onInterceptTouchEvent decides when a move has become a pull, and onTouchEvent
 * then moves the content view and, on release past the threshold, calls PlaybackGate to add or
 * remove the mark. setMarked holds the state the ribbon reflects. The pull distance and the
 * dragging flag are shared between the two touch methods.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.neusoft.reader.ui.pageflip.PageFlipTouchFilter;

/**
 * Holds the reading area and the tools bar. Pulling the page down past a threshold adds a
 * bookmark to the page on screen, or removes it when the page is bookmarked; a ribbon in the top
 * right corner shows a bookmarked page.
 */
public class PullAddBookMarkView extends FrameLayout {

    /**
     * 80dp converted to pixels, for example 160 px at density 2.
     */
    private final float threshold;

    private final Paint ribbonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private PlaybackGate pullListener;

    private PageFlipTouchFilter touchFilter;

    private ContentDisplayView contentView;

    private boolean addEnabled = true;

    private boolean marked;

    private boolean nightMode;

    private float downY;

    private float pull;

    private boolean dragging;

    public PullAddBookMarkView(Context context) {
        super(context);
        threshold = 80 * context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
    }

    public void setPullListener(PlaybackGate listener) {
        pullListener = listener;
    }

    public void setTouchFilter(PageFlipTouchFilter filter) {
        touchFilter = filter;
    }

    /** The reading area goes under the ribbon. */
    public void setContentDisplayView(ContentDisplayView view) {
        contentView = view;
        // Index 0 puts the reading area beneath the other children, such as the tools bar.
        addView(view, 0);
    }

    public void setContentDisplay(ContentDisplayView view) {
        setContentDisplayView(view);
    }

    /** Pages that take no bookmark (cover, blank) disable the pull. */
    public void setAddEnabled(Boolean enabled) {
        // A null Boolean counts as disabled.
        addEnabled = enabled != null && enabled;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
        // Redraws so the ribbon appears or disappears at once.
        invalidate();
    }

    public void setBookmarkAdded(boolean added) {
        setMarked(added);
    }

    /** The ribbon follows the page after a page turn. */
    public void updateBookmark(boolean redraw) {
        if (redraw) {
            invalidate();
        }
    }

    /** Shows the ribbon being added or taken off. */
    public void playMarkAnimation(boolean add) {
        setMarked(add);
    }

    public void setNightMode(boolean night) {
        nightMode = night;
        invalidate();
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isPulling() {
        // Stays false while the pull distance is still 0 at the start of a drag.
        return dragging && pull > 0;
    }

    /** True while the pulled page uncovers the bookmark hint. */
    public boolean isShowing() {
        return pull > 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While disabled, or when the touch filter rejects the event, every event passes through
        // to the children.
        if (!addEnabled || touchFilter != null && !touchFilter.accept(this, event)) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Recording the start point and clearing dragging for each new touch lets each
                // gesture decide on its own.
                downY = event.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                // For example, at density 2 a move of more than 40 px down starts intercepting;
                // once intercepted, later events go to onTouchEvent.
                dragging = event.getY() - downY > threshold / 4;
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            // A touch that was never intercepted is handled as a plain frame touch.
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The pull is kept between 0 and 1.5 thresholds, so at density 2 the content moves
                // at most 240 px down and never up.
                pull = Math.max(0, Math.min(threshold * 1.5f, event.getY() - downY));
                if (contentView != null) {
                    contentView.setTranslationY(pull);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a release at or past the threshold toggles the mark; ACTION_CANCEL always
                // just springs back.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && pull >= threshold && pullListener != null) {
                    if (marked) {
                        pullListener.removeBookmark();
                    } else {
                        pullListener.addBookmark();
                    }
                }
                // State is cleared and the content returned to rest on every release or cancel,
                // whether or not the mark changed.
                pull = 0;
                dragging = false;
                if (contentView != null) {
                    contentView.setTranslationY(0);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The ribbon is drawn after the children so it stays on top of the page.
        super.dispatchDraw(canvas);
        if (marked) {
            // For example, at density 3 with width 1080, w is 48, so the ribbon spans x 936 to 984
            // and is 96 px tall, with a notch up to 72.
            float w = 16 * getResources().getDisplayMetrics().density;
            float x = getWidth() - 3 * w;
            Path ribbon = new Path();
            ribbon.moveTo(x, 0);
            ribbon.lineTo(x + w, 0);
            ribbon.lineTo(x + w, 2 * w);
            ribbon.lineTo(x + w / 2, 1.5f * w);
            ribbon.lineTo(x, 2 * w);
            ribbon.close();
            // A separate colour is used in night mode.
            ribbonPaint.setColor(nightMode ? 0xff7f3030 : 0xffd03030);
            canvas.drawPath(ribbon, ribbonPaint);
        }
    }

    public void release() {
        pullListener = null;
        touchFilter = null;
        contentView = null;
        // Listener, filter and content view are dropped and the children removed, so the view
        // holds nothing after release.
        removeAllViews();
    }
}
