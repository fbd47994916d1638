/*
 * Mirrors the seek bar position in the percent label on every change and, once the drag ends,
 * saves the eye brightness and reapplies eye protection.
 */
package com.obletec.bplusc.reader.book;

import android.widget.SeekBar;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.settings.NightModeSettings;

/** Dimming of the eye protection filter, in percent. */
class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ReaderSettingMoreActivity activity;

    BrightnessSeekListener(ReaderSettingMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Also runs for changes made in code, so the label matches a value set programmatically.
        activity.brightnessPercent.setText(progress + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        AppConfig.setEyeBrightness(seekBar.getProgress());
        AppConfig.save();
        // Applied after save, so the stored value is the one used.
        NightModeSettings.applyEyeProtectMode(activity, AppConfig.isEyeProtectEnabled());
    }
}
