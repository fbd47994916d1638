/*
 * Base class for page-turn animations, holding the touch state, page bitmaps and listener that
 * subclasses share. The widget forwards touches to onTouch and, while isRunning, calls drawFrame.
 * drawFrame draws either the built-in cross-fade started by startAutoFlip or the subclass's
 * drawStatic. finishFlip clears dragging, scrolling and flipping and tells the listener the
 * outcome. release drops the references the drawing and touch code uses, so the object cannot be
 * used afterwards.
 */
package com.neusoft.reader.ui.pageflip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

public abstract class PageAnimation {

    // constants
    protected final int shadowColor = 0xFF1C1C1C;
    // params
    protected int backColor = 0xFFAAAAAA;
    protected int pageWidth = 480;
    protected int pageHeight = 800;
    /**
     * Holds the duration given to startAutoFlip, reported back through onFlipStart when the
     * cross-fade ends.
     */
    private int flipIndex;
    protected int touchSlop = 10;
    protected int scrollDistance = 600;
    // context
    protected Context context;
    protected PageFlipListener listener;
    //buffers;
    protected Bitmap curBitmap = null;
    protected Bitmap nextBitmap = null;
    protected PointF touchPoint = new PointF();
    protected int minMoveDistance = 0;
    // scroller
    protected Scroller autoScroller;
    protected Scroller dragScroller;
    protected boolean scrolling = false;
    protected boolean enabled = true;
    protected boolean dragging;
    protected boolean flipCanceled = false;
    protected PageSlot direction = PageSlot.CUR_PAGE;
    protected float progress = 0f;
    protected int downX;
    protected int downY;
    protected Paint paint;
    protected int touchOffset;
    protected int touchLimit;
    private boolean flipping = false;
    /**
     * Opacity of curBitmap during the cross-fade, run from 255 down to 0; nextBitmap gets the
     * complement.
     */
    private int alpha = 1;

    public PageAnimation(Context context, PageFlipListener listener) {
        this.context = context;
        this.listener = listener;
        // The defaults above apply only until here: the slop becomes twice the platform's scaled
        // touch slop, and minMoveDistance four times it.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
        minMoveDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
        autoScroller = new Scroller(this.context, new LinearInterpolator());
        paint = new Paint();
    }

    public void onFlipEnd() {
    }

    public abstract AnimationType getType();

    public void drawFrame(Canvas canvas) {
        // The frame is drawn before the scroller advances, and updateAutoFlip requests the next
        // redraw, so the fade keeps itself going until the scroller finishes.
        if (flipping) {
            drawAutoFlip(canvas);
            updateAutoFlip();
        } else {
            drawStatic(canvas);
            onFlipEnd();
        }
    }

    protected abstract void drawStatic(Canvas canvas);

    public void notifyUpdate() {
        if (listener != null)
            listener.requestRedraw();
    }

    public boolean onTouch(MotionEvent event) {
        if (!enabled) {
            return false;
        }

        // A release or cancel with no drag counts as a tap at the event position; while disabled,
        // the event is declined.
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (!dragging && listener != null) {
                listener.onTap((int) event.getX(), (int) event.getY());
            }
        }
        return true;
    }

    public void abortFlip() {
        if (dragScroller != null && !dragScroller.isFinished()) {
            dragScroller.abortAnimation();
        }
        // A running flip is ended with whatever flipCanceled holds, so the listener still hears
        // about it.
        if (isRunning()) {
            finishFlip(flipCanceled);
        }
    }

    public void release() {
        context = null;
        listener = null;
        curBitmap = null;
        nextBitmap = null;
        paint = null;
        dragScroller = null;
        touchPoint = null;
    }

    public boolean isRunning() {
        return (dragging || scrolling || flipping);
    }

    public Bitmap getPageBitmap(PageSlot target) {
        return PageBufferPool.getInstance().getBuffer(target).getBitmap();
    }

    public boolean canFlipTo(PageSlot target) {
        return listener == null || listener.canFlipTo(target);
    }

    protected void finishFlip(boolean cancel) {
        scrolling = false;
        enabled = true;
        dragging = false;
        if (listener != null) {
            // flipping is read here to tell an ending cross-fade, reported through onFlipStart
            // with flipIndex, from any other flip, reported through onFlipDone. It is cleared only
            // afterwards.
            if(flipping) {
                listener.onFlipStart(direction, flipIndex);
            }
            else {
                listener.onFlipDone(direction, cancel);
            }
        }
        // Reset after the callbacks, which receive the direction of the flip that just ended.
        direction = PageSlot.CUR_PAGE;
        flipCanceled = false;
        flipping = false;
        notifyUpdate();
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    public void setPageSize(int pageWidth, int pageHeight) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
    }

    protected abstract void flipTo(PageSlot target);

    public void lockTouch() {
        this.dragging = false;
        this.enabled = false;
    }

    public void startAutoFlip(int duration) {
        this.flipIndex = duration;
        this.alpha = 255;
        this.flipping = true;
        direction = PageSlot.NEXT_PAGE;
        flipCanceled = false;
        if (listener != null) {
            listener.onFlipProgress(direction, duration);
        }
        curBitmap = getPageBitmap(PageSlot.CUR_PAGE);
        nextBitmap = getPageBitmap(PageSlot.NEXT_PAGE);
        // A linear scroll from x 255 to 0 over 900 ms drives alpha. Halfway, near 450 ms,
        // curBitmap is drawn at about 128 and nextBitmap at about 127.
        autoScroller.startScroll(alpha, 0, -alpha, 0, 900);
        notifyUpdate();
    }

    public boolean isAutoFlipping() {
        return flipping;
    }

    private void updateAutoFlip() {
        if (flipping && autoScroller != null && autoScroller.computeScrollOffset()) {
            alpha = autoScroller.getCurrX();
            notifyUpdate();
        } else if (flipping) {
            finishFlip(flipCanceled);
        }
    }

    private void drawAutoFlip(Canvas canvas) {
        if (curBitmap != null && nextBitmap != null) {
            paint.setAlpha(alpha);
            canvas.drawBitmap(curBitmap, 0, 0, paint);
            paint.setAlpha(255 - alpha);
            canvas.drawBitmap(nextBitmap, 0, 0, paint);
            // Reset so the shared paint does not stay translucent for later draws. Nothing is
            // drawn if either bitmap is missing, for example after a failed allocation.
            paint.reset();
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
