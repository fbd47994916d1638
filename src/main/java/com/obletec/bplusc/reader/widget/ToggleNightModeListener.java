/*
 * Click handler that flips night mode: it reads the current state from AppConfig, stores the
 * opposite in NightModeSettings, updates the bar's look and applies the new state to the bar's
 * context.
 */
package com.obletec.bplusc.reader.widget;

import android.app.Activity;
import android.view.View;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.settings.NightModeSettings;

/**
 * @brief "夜间模式"点击监听器
 *
 */
class ToggleNightModeListener implements View.OnClickListener {
    final ScrollableIndicatorBar bar;

    ToggleNightModeListener(ScrollableIndicatorBar bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        if (AppConfig.isNightMode()) {
            NightModeSettings.setNightMode(false);
            bar.updateNightMode(false);
            // bar.context must be an Activity or this cast throws ClassCastException.
            NightModeSettings.applyNightMode((Activity) bar.context, false);
        } else {
            NightModeSettings.setNightMode(true);
            bar.updateNightMode(true);
            NightModeSettings.applyNightMode((Activity) bar.context, true);
        }
    }
}
