/*
 * Reads the system brightness mode through the application context held by ContextUtil.
 */
package com.obletec.bplusc.settings;

import android.provider.Settings;

import com.obletec.bplusc.util.ContextUtil;

/**
 * The system's brightness setting.
 */
public class BrightnessSettings {

    /** True when the system adjusts the brightness by itself. */
    public static boolean isAutoBrightness() {
        // A missing setting defaults to manual, so the result is then false.
        return Settings.System.getInt(ContextUtil.getContext().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
                == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }
}
