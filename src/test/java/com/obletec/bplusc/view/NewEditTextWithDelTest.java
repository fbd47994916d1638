/*
 * Checks that a touch released near the right end of the field clears its text, while one near the
 * left end leaves the text as it is.
 */
package com.obletec.bplusc.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NewEditTextWithDelTest {

    /**
     * Builds an ACTION_UP at (x, y) with equal down and event times and no meta state; only the
     * release is sent to the field.
     */
    private static MotionEvent up(float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
    }

    @Test
    public void deleteZoneClearsTheTextAndTheRestKeepsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewEditTextWithDel edit = new NewEditTextWithDel(activity);
        activity.setContentView(edit, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, 200));
        // Lets the layout pass run, so the visible rect read below holds the field's real bounds.
        ShadowLooper.idleMainLooper();
        edit.setText("13800000000");

        Rect rect = new Rect();
        edit.getGlobalVisibleRect(rect);
        // Keeps the touch row at 46 px or lower on the screen, even when the rect's centre is
        // higher up.
        int y = Math.max(rect.centerY(), 46);

        edit.onTouchEvent(up(rect.left + 10, y));
        assertEquals("13800000000", edit.getText().toString());

        // A point 20 px in from the right edge lands in the delete zone.
        edit.onTouchEvent(up(rect.right - 20, y));
        assertEquals("", edit.getText().toString());
    }
}
