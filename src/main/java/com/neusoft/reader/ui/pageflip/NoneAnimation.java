/*
 * Turns pages instantly, with no transition. A horizontal drag beyond touchSlop picks the
 * direction once, loads the two page bitmaps and shows the target page. Release then finishes the
 * flip at once, and a release without a drag goes to the base class, which reports a tap. flipTo
 * does the same for programmatic flips.
 */
package com.neusoft.reader.ui.pageflip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

public class NoneAnimation extends PageAnimation {

    public NoneAnimation(Context context, PageFlipListener callback) {
        super(context, callback);
        touchPoint.x = 0.01f;
        touchPoint.y = 0.01f;
    }

    @Override
    public AnimationType getType() {
        return AnimationType.ANIM_NONE;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            abortFlip();
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();
            downX = x;
            downY = y;
            dragging = false;
            enabled = true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!enabled) {
                return false;
            }
            if (!dragging) {
                // Movement under touchSlop is consumed without choosing a direction. Example: with
                // touchSlop 16 and downX 200, x 190 waits, while x 180 (moved 20 left) picks
                // NEXT_PAGE.
                if (Math.abs(downX - x) < touchSlop) {
                    return true;
                }
                if (downX - x >= touchSlop) {
                    if (!canFlipTo(PageSlot.NEXT_PAGE)) {
                        // A refused flip disables the gesture, so later moves return false until
                        // the next ACTION_DOWN.
                        enabled = false;
                        return false;
                    }
                    direction = PageSlot.NEXT_PAGE;
                    dragging = true;
                    // curBitmap holds the earlier page and nextBitmap the later one, so drawPage
                    // can show the target page for either direction.
                    setBitmaps(getPageBitmap(PageSlot.CUR_PAGE), getPageBitmap(direction));
                } else if (downX - x <= -touchSlop) {
                    if (!canFlipTo(PageSlot.PRE_PAGE)) {
                        enabled = false;
                        return false;
                    }
                    dragging = true;
                    direction = PageSlot.PRE_PAGE;
                    setBitmaps(getPageBitmap(direction), getPageBitmap(PageSlot.CUR_PAGE));
                }
            }
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();
            notifyUpdate();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (!dragging) {
                return super.onTouch(event);
            }
            // Any release after a drag completes the flip rather than canceling it, wherever the
            // finger ends.
            finishFlip(false);
            notifyUpdate();
            dragging = false;
            enabled = true;
        }
        return true;
    }

    public void setBitmaps(Bitmap current, Bitmap next) {
        curBitmap = current;
        nextBitmap = next;
    }

    @Override
    public void drawStatic(Canvas canvas) {
        drawPage(canvas);
    }

    private void drawPage(Canvas canvas) {
        if (direction == PageSlot.NEXT_PAGE) {
            canvas.drawBitmap(nextBitmap, 0, 0, paint);
        } else {
            canvas.drawBitmap(curBitmap, 0, 0, paint);
        }
    }

    @Override
    protected void flipTo(PageSlot target) {
        // CUR_PAGE means no flip, and a target the listener refuses is ignored; a missing listener
        // lets the flip proceed.
        if (target == PageSlot.CUR_PAGE || (listener != null && !listener.canFlipTo(target))) {
            return;
        }
        // direction must be set before finishFlip, which reports it to the listener and then
        // resets it to CUR_PAGE.
        direction = target;
        switch (target) {
            case NEXT_PAGE:
                downX = pageWidth;
                touchPoint.x = pageWidth;
                setBitmaps(getPageBitmap(PageSlot.CUR_PAGE), getPageBitmap(direction));
                finishFlip(false);
                notifyUpdate();
                break;
            case PRE_PAGE:
                downX = 0;
                touchPoint.x = 0;
                setBitmaps(getPageBitmap(direction), getPageBitmap(PageSlot.CUR_PAGE));
                finishFlip(false);
                notifyUpdate();
                break;
        }
    }
}
