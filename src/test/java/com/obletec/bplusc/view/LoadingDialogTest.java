/*
 * Checks the loading dialog's timeout on a bare activity. The dialog stays up through 53 seconds
 * of looper time. Within two more seconds it closes, calls the timeout callback once and toasts
 * the network error hint, and later time brings no second call.
 */
package com.obletec.bplusc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.solraren.client.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    /**
     * Runs both before and after each test, so the static pendingDialogs queue starts empty and
     * nothing queued here reaches the next test.
     */
    @Before
    @After
    public void emptyQueue() {
        LoadingDialog.pendingDialogs.clear();
    }

    @Test
    public void readerLoadingDialogGivesUpAfterAbout54Seconds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // As the online reader sets up its loading dialog.
        LoadingDialog loading = new LoadingDialog(activity, false, false);
        // A one-slot array lets the anonymous callback count its calls, since it can only capture
        // effectively final locals.
        final int[] timeouts = new int[1];
        loading.setTimeoutCallback(new TimeoutCallback() {
            @Override
            public void onTimeout() {
                timeouts[0]++;
            }
        });
        loading.show();
        assertTrue(loading.isShowing());

        // idleFor moves the paused main looper's clock forward, running the dialog's delayed
        // messages as they come due.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(53));
        assertTrue(loading.isShowing());
        assertEquals(0, timeouts[0]);

        // 53 + 2 = 55 s have now passed, so the timeout falls after 53 s and no later than 55 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(loading.isShowing());
        assertEquals(1, timeouts[0]);
        assertEquals(activity.getString(R.string.network_error_hint), ShadowToast.getTextOfLatestToast());

        // The poll has stopped: nothing more happens later.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(1, timeouts[0]);
    }
}
