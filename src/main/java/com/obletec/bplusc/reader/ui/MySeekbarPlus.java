/*
 * Extends SeekbarPlus with its own touch handling that maps a finger's x position straight to a
 * progress value. The two attribute-taking constructors read the progress drawable, thumb and
 * thumb offset from styled attributes and apply them through overridden setters that also keep
 * local copies. The change listener is stored here and called directly on start, progress change
 * and stop. A drag starts only after the finger moves past the touch slop, while a plain tap jumps
 * to the tapped spot.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.SeekBar;

import com.obletec.bplusc.view.SeekbarPlus;
import com.solraren.client.StyleableIds;

public class MySeekbarPlus extends SeekbarPlus {

    /**
     * setOnSeekBarChangeListener stores it here without calling super, so only this class's touch
     * code ever notifies it.
     */
    private SeekBar.OnSeekBarChangeListener trackingListener;
    private Drawable thumbDrawable;
    private Drawable progressDrawable;
    private int thumbOffset;
    private boolean isTracking;
    /**
     * Set by the two attribute constructors; with the single-argument constructor it stays 0, so
     * any horizontal movement starts a drag.
     */
    private int touchSlop;
    private float downX;

    public MySeekbarPlus(Context context) {
        super(context);
    }

    public MySeekbarPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 is the progress drawable, 1 is the thumb and 2 is the thumb offset in pixels
        // (default 0). The array is recycled once they are read.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.attrIdsTertiary);
        progressDrawable = a.getDrawable(0);
        setProgressDrawable(progressDrawable);
        thumbDrawable = a.getDrawable(1);
        setThumb(thumbDrawable);
        thumbOffset = a.getDimensionPixelOffset(2, 0);
        setThumbOffset(thumbOffset);
        a.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MySeekbarPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.attrIdsTertiary);
        progressDrawable = a.getDrawable(0);
        setProgressDrawable(progressDrawable);
        thumbDrawable = a.getDrawable(1);
        setThumb(thumbDrawable);
        thumbOffset = a.getDimensionPixelOffset(2, 0);
        setThumbOffset(thumbOffset);
        a.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        trackingListener = l;
    }

    @Override
    public void setProgressDrawable(Drawable drawable) {
        super.setProgressDrawable(drawable);
        progressDrawable = drawable;
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        thumbDrawable = thumb;
    }

    @Override
    public void setThumbOffset(int thumbOffset) {
        super.setThumbOffset(thumbOffset);
        this.thumbOffset = thumbOffset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false so the touch passes on to other views.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // isDraggable always returns true, so a down event only records the x position;
            // tracking starts later, on a move or on release.
            if (isDraggable()) {
                downX = event.getX();
            } else {
                setPressed(true);
                if (thumbDrawable != null) {
                    invalidate(thumbDrawable.getBounds());
                }
                initSeekTip();
                updateProgress(event);
                onPressStart();
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (isTracking) {
                updateProgress(event);
            } else {
                // For example, with a slop of 8 px, a finger moving from x=100 to x=109 gives 9 >
                // 8 and starts tracking.
                final float xDiff = Math.abs(event.getX() - downX);
                if (xDiff > touchSlop) {
                    setPressed(true);
                    if (thumbDrawable != null) {
                        invalidate(thumbDrawable.getBounds());
                    }
                    initSeekTip();
                    updateProgress(event);
                    onPressStart();
                }
            }
            break;

        // A release without a drag is a tap: start, a jump to the tapped position and stop are all
        // reported in one go.
        case MotionEvent.ACTION_UP:
            if (isTracking) {
                updateProgress(event);
                onTrackingStop();
                setPressed(false);
            } else {
                initSeekTip();
                updateProgress(event);
                onTrackingStop();
            }
            invalidate();
            break;

        // A cancel ends tracking without moving the progress.
        case MotionEvent.ACTION_CANCEL:
            if (isTracking) {
                onTrackingStop();
                setPressed(false);
            }
            invalidate();
            break;

        default:
            break;
        }
        // Every event is consumed while the bar is enabled, so parent views never receive them.
        return true;
    }

    private void initSeekTip() {
        isTracking = true;
        if (trackingListener != null) {
            trackingListener.onStartTrackingTouch(this);
        }
    }
    
    private void onPressStart() {
    }

    private void onTrackingStop() {
        isTracking = false;
        if (trackingListener != null) {
            trackingListener.onStopTrackingTouch(this);
        }
    }

    /**
     * Maps x linearly between the thumb centre's leftmost and rightmost positions. For example,
     * padding 10/10, a 20 px thumb, width 220 and max 100 give startLx 20, endLx 200 and a range
     * of 180; x=110 gives 90*100/180 = 50. Multiplying before dividing keeps integer precision,
     * and the result is clamped to 0..max.
     */
    private void updateProgress(MotionEvent event) {
        int mx = (int) event.getX();
        int max = getMax();
        int mThumbWidth = thumbDrawable.getIntrinsicWidth();
        // exclude padding
        int leftPadding = getPaddingLeft();
        int rightPadding = getPaddingRight();
        int startLx = leftPadding + mThumbWidth / 2;
        int endLx = getWidth() - rightPadding - mThumbWidth / 2;
        int offsetLx = endLx - startLx;
        int moveLx = mx - startLx;
        int progress = moveLx * max / offsetLx;
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        // The listener hears about a change (fromUser=true) before setProgress, and only when the
        // value differs.
        if (getProgress() != progress) {
            if (trackingListener != null) {
                trackingListener.onProgressChanged(this, progress, true);
            }
            setProgress(progress);
        }
    }
    
    private boolean isDraggable() {
        return true;
    }
}
