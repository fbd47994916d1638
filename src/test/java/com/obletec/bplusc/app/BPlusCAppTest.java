package com.obletec.bplusc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.DisplayMetrics;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.ContextUtil;
import com.obletec.bplusc.util.DeviceInfo;
import com.solraren.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BPlusCAppTest {

    @Test
    public void startUpLeavesTheSharedHelpersReadyForTheFirstScreen() {
        // The manifest's Application has run its onCreate before any screen starts.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BPlusCApp);

        assertSame(app, DeviceInfo.getContext());
        assertSame(app, ContextUtil.getContext());
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        assertEquals(screen.widthPixels, DeviceInfo.getScreenWidth());
        assertEquals(screen.heightPixels, DeviceInfo.getScreenHeight());
        // versionName of the manifest
        assertEquals("1.0", DeviceInfo.getClientVersion());
        assertEquals(app.getResources().getColor(R.color.titlebar_bg_color),
                ColorUtil.getColor(R.color.titlebar_bg_color));

        // The reader settings write the page mode; the online reader reads it as its line style
        // and the local reader as its page effect.
        assertTrue(AppConfig.isInitialized());
        AppConfig.setPageMode(3);
        assertEquals(3, AppConfig.getLineStyle());
        AppConfig.setFlipAnimation(1);
        assertEquals(1, AppConfig.getPageEffect());
        assertEquals(1, AppConfig.getPageMode());
    }
}
