/*
 * Drives a horizontal flip through one number, touchOffset, the earlier page's left edge between 0
 * and -pageWidth. onTouch turns a press, drag and release into startDrag, offset updates and
 * scrollToEnd; flipTo takes the same path without a finger. While scrolling, drawStatic copies the
 * Scroller's position into touchOffset before drawPages, and onFlipEnd either asks for another
 * frame or calls finishFlip once the Scroller is done. Subclasses change only drawPages.
 */
package com.neusoft.reader.ui.pageflip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.widget.Scroller;

/**
 * The earlier page slides sideways over the later one, which stays in place. A drag moves the
 * page with the finger; on release, or after a tap, the page scrolls to the end of the flip or
 * back to where it started.
 */
public class SlideAnimation extends PageAnimation {

    /**
     * Duration of a scroll across the whole page width, in ms.
     */
    protected static final int FLIP_DURATION = 400;

    /**
     * Shade cast by the moving page's edge.
     */
    protected GradientDrawable shadow;

    public SlideAnimation(Context context, PageFlipListener callback) {
        super(context, callback);
        // The Scroller only interpolates numbers and moves no view, so drawStatic must poll it on
        // every frame.
        dragScroller = new Scroller(context);
        // Keeps shadowColor's RGB with start alpha 0x66, fading to transparent from left to right,
        // so the shade is darkest against the moving page's edge.
        shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                (shadowColor & 0x00FFFFFF) | 0x66000000, shadowColor & 0x00FFFFFF});
    }

    @Override
    public AnimationType getType() {
        return AnimationType.ANIM_SLIDE;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // Truncated to int so it can be compared with downX and used as a pixel offset.
        final int x = (int) event.getX();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new press ends any running flip, as in NoneAnimation.
            abortFlip();
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();
            downX = x;
            downY = (int) event.getY();
            dragging = false;
            // Re-arms the gesture that a refused direction disabled during the previous press.
            enabled = true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!enabled) {
                return false;
            }
            if (!dragging) {
                // Moves shorter than touchSlop start nothing: with a slop of 16, a 10-pixel wobble
                // is ignored, and the event still counts as handled.
                if (Math.abs(downX - x) < touchSlop) {
                    return true;
                }
                // A finger moving left (downX greater than x) asks for the next page, one moving
                // right for the previous; since startDrag sets dragging, the direction stays fixed
                // for the rest of the drag.
                PageSlot target = downX - x > 0 ? PageSlot.NEXT_PAGE : PageSlot.PRE_PAGE;
                if (!canFlipTo(target)) {
                    // A refused direction disables the rest of the gesture.
                    enabled = false;
                    return false;
                }
                startDrag(target);
            }
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();
            // touchOffset is the left edge of the earlier page: from 0 (all shown) to -pageWidth.
            int offset = direction == PageSlot.NEXT_PAGE ? x - downX : x - downX - pageWidth;
            // Example with pageWidth 600: a next-page drag from 500 to 300 gives -200; a
            // previous-page drag from 100 to 250 gives 150 - 600 = -450. Dragging back past the
            // starting point is clamped to 0 for the next page and to -pageWidth for the previous
            // one.
            touchOffset = Math.max(-pageWidth, Math.min(0, offset));
            notifyUpdate();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (!dragging) {
                // Without a drag, a press and release is left to the base class's onTouch.
                return super.onTouch(event);
            }
            // A drag shorter than minMoveDistance rolls the page back.
            int moved = direction == PageSlot.NEXT_PAGE ? downX - x : x - downX;
            // Example with minMoveDistance 100: a next-page drag from 500 to 440 moves 60 and
            // rolls back; a finger that ends behind its start moves a negative distance and also
            // rolls back.
            flipCanceled = moved < minMoveDistance;
            dragging = false;
            scrollToEnd();
        }
        return true;
    }

    /**
     * Takes the bitmaps of the two pages: curBitmap holds the earlier page and nextBitmap the
     * later one, as in NoneAnimation.
     */
    private void startDrag(PageSlot target) {
        // Sets dragging so later move events skip the slop test and the direction check.
        direction = target;
        dragging = true;
        if (target == PageSlot.NEXT_PAGE) {
            curBitmap = getPageBitmap(PageSlot.CUR_PAGE);
            nextBitmap = getPageBitmap(target);
            // A next-page flip starts with the earlier page fully shown, so it slides out to the
            // left.
            touchOffset = 0;
        } else {
            curBitmap = getPageBitmap(target);
            nextBitmap = getPageBitmap(PageSlot.CUR_PAGE);
            // A previous-page flip starts with the earlier page, here the previous one, fully off
            // to the left, so it slides in over the current page.
            touchOffset = -pageWidth;
        }
    }

    /**
     * Scrolls the earlier page to where the flip ends: off the page for a flip to the next page,
     * back over it for a flip to the previous one, and the other way round when cancelled.
     */
    private void scrollToEnd() {
        // covered is true when the earlier page must end back at 0: a previous-page flip that goes
        // through, or a next-page flip that is cancelled.
        boolean covered = (direction == PageSlot.PRE_PAGE) != flipCanceled;
        // Example with pageWidth 600: a next-page flip that goes through from touchOffset -200
        // targets -600, so distance is -400 and the scroll lasts 400 * 400 / 600 = 266 ms in
        // integer math.
        int distance = (covered ? 0 : -pageWidth) - touchOffset;
        // Duration scales with the distance left, so a full width takes FLIP_DURATION and zero
        // distance takes 0 ms; pageWidth must be non-zero here.
        dragScroller.startScroll(touchOffset, 0, distance, 0,
                Math.abs(distance) * FLIP_DURATION / pageWidth);
        // scrolling makes drawStatic take touchOffset from the Scroller and makes onFlipEnd watch
        // for its end.
        scrolling = true;
        notifyUpdate();
    }

    @Override
    protected void flipTo(PageSlot target) {
        // CUR_PAGE and refused targets are ignored.
        if (target == PageSlot.CUR_PAGE || !canFlipTo(target)) {
            return;
        }
        startDrag(target);
        // startDrag chose the bitmaps and starting offset; dragging is cleared again because no
        // finger is down, and flipCanceled is cleared so the scroll runs the flip through.
        dragging = false;
        flipCanceled = false;
        scrollToEnd();
    }

    @Override
    protected void drawStatic(Canvas canvas) {
        if (scrolling) {
            // computeScrollOffset advances the Scroller to the current time; without it getCurrX
            // would keep returning the same position.
            dragScroller.computeScrollOffset();
            touchOffset = dragScroller.getCurrX();
        }
        drawPages(canvas);
    }

    /**
     * Draws one frame with the earlier page's left edge at touchOffset.
     */
    protected void drawPages(Canvas canvas) {
        // The later page stays fixed as the background and the earlier page is drawn over it,
        // shifted by touchOffset.
        canvas.drawBitmap(nextBitmap, 0, 0, paint);
        canvas.drawBitmap(curBitmap, touchOffset, 0, paint);
        // edge is the earlier page's right edge; the shadow strip to its right is a thirtieth of
        // the page width, 20 pixels for a 600-wide page.
        int edge = touchOffset + pageWidth;
        shadow.setBounds(edge, 0, edge + pageWidth / 30, pageHeight);
        shadow.draw(canvas);
    }

    /**
     * Runs after each frame: the flip ends once the scroll has reached its end.
     */
    @Override
    public void onFlipEnd() {
        if (scrolling) {
            // finishFlip receives whether the page rolled back; until then each frame requests the
            // next.
            if (dragScroller.isFinished()) {
                finishFlip(flipCanceled);
            } else {
                notifyUpdate();
            }
        }
    }
}
