/*
 * A singleton that stores the day or night choice and applies it to the current activity, and
 * switches eye protection on or off through NightModeSettings.
 */
package com.obletec.bplusc.reader.skin;

import android.app.Activity;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.settings.NightModeSettings;
import com.obletec.bplusc.util.ContextUtil;

/**
 * 界面皮肤：日间/夜间模式和护眼模式的切换，保存设置并作用到当前界面。
 */
public class SkinManager {
    private static SkinManager instance;

    public static synchronized SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    private SkinManager() {
    }

    public void applyNightSkin() {
        applyNightMode(true);
    }

    public void applyDaySkin() {
        applyNightMode(false);
    }

    private void applyNightMode(boolean nightMode) {
        // Saved before applying, so the choice is stored even when no activity is current.
        NightModeSettings.saveNightMode(ContextUtil.getContext(), nightMode);
        Activity activity = CMActivity.getCurrentActivity();
        if (activity != null) {
            NightModeSettings.applyNightMode(activity, nightMode);
        }
    }

    public void enableEyeProtection() {
        // Goes through the context from ContextUtil rather than the current activity.
        NightModeSettings.applyEyeProtectMode(ContextUtil.getContext(), true);
    }

    public void disableEyeProtection() {
        NightModeSettings.applyEyeProtectMode(ContextUtil.getContext(), false);
    }
}
