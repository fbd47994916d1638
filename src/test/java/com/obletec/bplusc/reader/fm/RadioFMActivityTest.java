/*
 * Checks that a radio stream which never finishes loading stops the player after a timeout. The
 * test opens the radio screen, creates RadioFMService, marks it playing and then loading, and
 * advances the main looper's clock to show that playback holds at 53 seconds and has stopped by
 * 55. resetStatics runs both before and after each test, so no controller, singleton or static
 * list outlives a test.
 */
package com.obletec.bplusc.reader.fm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.view.LoadingDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class RadioFMActivityTest {

    private ActivityController<RadioFMActivity> screen;
    private ServiceController<RadioFMService> service;

    @Before
    @After
    public void resetStatics() throws Exception {
        if (screen != null) {
            // Walks the activity back through its lifecycle in order, so its pause and stop work
            // runs before destroy.
            screen.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        RadioFMService.instance = null;
        // The activity's instance field is reached by reflection, while RadioFMService.instance is
        // assigned directly.
        Field instance = RadioFMActivity.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        CMActivity.activityList.clear();
        LoadingDialog.pendingDialogs.clear();
    }

    @Test
    public void aLoadThatTimesOutStopsThePlayer() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RadioFMActivity.class);
        open.putExtra("CONTENT_ID_TAG", "fm1");
        open.putExtra("BOOKNAME_TAG", "FM 1");
        screen = Robolectric.buildActivity(RadioFMActivity.class, open).setup();
        service = Robolectric.buildService(RadioFMService.class).create();
        RadioFMService radio = service.get();
        // The player must already be playing, or the assertion at 53 seconds could not tell a stop
        // from a player that never started.
        radio.setPlaying(true);

        // The next stream is being prepared and never answers.
        radio.setLoading(true);
        // The two waits bracket the timeout: still playing after 53 seconds, stopped after 55 in
        // all.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(53));
        assertTrue(radio.isPlaying());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(radio.isPlaying());
    }
}
