/*
 * Keeps the night-mode and eye-protect flags in a private SharedPreferences file and applies night
 * mode and screen-on behaviour to an activity window. setNightMode updates both AppConfig and that
 * file. applyNightMode only changes the given window's brightness, using the stored night level.
 */
package com.obletec.bplusc.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.ContextUtil;

/**
 * 夜间模式、护眼模式及屏幕常亮时间的保存与应用
 */
public class NightModeSettings {

    private static final String PREFS_NAME = "NightModeSettings";

    private static final String KEY_NIGHT_MODE = "nightMode";

    private static final String KEY_NIGHT_MODE_LEVEL = "nightModeLevel";

    private static final String KEY_EYE_PROTECT = "eyeProtect";

    /**
     * 夜间模式的默认屏幕亮度（0-255）
     */
    private static final int DEFAULT_NIGHT_LEVEL = 40;

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean readNightMode(Context context) {
        return getPrefs(context).getBoolean(KEY_NIGHT_MODE, false);
    }

    public static boolean loadNightMode(Context context) { return readNightMode(context); }

    public static int readNightModeLevel(Context context) {
        return getPrefs(context).getInt(KEY_NIGHT_MODE_LEVEL, DEFAULT_NIGHT_LEVEL);
    }

    public static void saveNightMode(Context context, boolean nightMode) {
        // commit writes synchronously, so the value is on disk when the call returns.
        getPrefs(context).edit().putBoolean(KEY_NIGHT_MODE, nightMode).commit();
    }

    /**
     * 切换夜间模式并保存
     */
    public static void setNightMode(boolean nightMode) {
        AppConfig.setNightMode(nightMode);
        // Writes to AppConfig and to this class's file, so readNightMode agrees with AppConfig
        // afterwards.
        saveNightMode(ContextUtil.getContext(), nightMode);
    }

    /**
     * 夜间模式降低窗口亮度，日间模式恢复系统亮度
     */
    public static void applyNightMode(Activity activity, boolean nightMode) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The stored level on a 0–255 scale becomes the 0–1 window brightness; the default 40
        // gives 40/255 ≈ 0.157. BRIGHTNESS_OVERRIDE_NONE lets the system setting apply again.
        lp.screenBrightness = nightMode ? readNightModeLevel(activity) / 255.0f
                : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 保存护眼模式
     */
    public static void applyEyeProtectMode(Context context, boolean eyeProtect) {
        // Only stores the flag; nothing here changes the window.
        getPrefs(context).edit().putBoolean(KEY_EYE_PROTECT, eyeProtect).commit();
    }

    /**
     * 屏幕常亮时间：-1或Integer.MAX_VALUE为一直常亮，否则按系统设置熄屏
     */
    public static void applyScreenLightTime(Context context, int time) {
        // Only an activity has a window to change, so any other context is ignored.
        if (!(context instanceof Activity)) {
            return;
        }
        if (time == -1 || time == Integer.MAX_VALUE) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
