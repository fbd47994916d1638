/*
 * Drives PageFlipWidget under Robolectric with synthetic taps and a simulated clock, checking that
 * corner taps turn the page forward and back and that a center tap does nothing. The listener
 * allows every flip and logs each finished one, and runFlip keeps drawing frames while advancing
 * the clock until the widget is idle.
 */
package com.neusoft.reader.ui.pageflip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PageFlipWidgetTest {

    /**
     * Finished flips in order: the target's name, plus " cancelled" when cancelled.
     */
    private final List<String> flips = new ArrayList<>();

    /** A reader's listener: allows every flip and records the finished ones. */
    private final PageListener reader = new PageListener() {
        public boolean onFlipStart(PageSlot target, AnimationType type) {
            return true;
        }

        public void onFlipFinished(PageSlot target, boolean cancelled, AnimationType type) {
            flips.add(target + (cancelled ? " cancelled" : ""));
        }

        public void onFlipCompleted(PageSlot target, int mode) {
        }

        public void onFlipStateChanged(PageSlot target, int mode) {
        }
    };

    private static void tap(PageFlipWidget widget, int x, int y) {
        // Both events share one down time, and the up follows 50 ms later at the same point, so
        // the pair is a press and release with no movement.
        long now = SystemClock.uptimeMillis();
        widget.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        widget.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Draws frames as the screen would until the flip has ended. */
    private static void runFlip(PageFlipWidget widget, Canvas canvas) {
        // Each frame moves the clock 40 ms before drawing; the 100-frame cap, 4 seconds of
        // simulated time, ends the loop if the widget never goes idle.
        for (int frame = 0; frame < 100 && !widget.isIdle(); frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(40));
            widget.draw(canvas);
        }
    }

    @Test
    public void tapsTurnThePageForwardAndBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Constructed only for its side effects; the instance is not kept.
        new PageBufferPool(480, 800);
        PageFlipWidget widget = new PageFlipWidget(activity);
        widget.setPageSize(480, 800);
        widget.setPageFlipListener(reader);
        // a 3x3 grid: the left column and top middle go back, the right column and bottom middle
        // go forward, the center turns nothing
        widget.setPageRects(new Rect(0, 0, 160, 266), new Rect(0, 533, 160, 800),
                new Rect(320, 0, 480, 266), new Rect(320, 533, 480, 800));
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.RGB_565));

        // (400, 600) lies in Rect(320, 533, 480, 800), the fourth rect, and the widget is busy
        // right after the tap.
        tap(widget, 400, 600);
        assertFalse(widget.isIdle());
        runFlip(widget, canvas);
        assertTrue(widget.isIdle());

        // (60, 200) lies in Rect(0, 0, 160, 266), the first rect.
        tap(widget, 60, 200);
        runFlip(widget, canvas);

        // (240, 400) lies in none of the four rects, so the widget stays idle and nothing is
        // recorded.
        tap(widget, 240, 400);
        assertTrue(widget.isIdle());

        // Exactly two uncancelled flips, in tap order; the center tap added none.
        assertEquals(List.of("NEXT_PAGE", "PRE_PAGE"), flips);
    }
}
