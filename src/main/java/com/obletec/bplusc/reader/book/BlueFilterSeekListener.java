/*
 * Keeps the percent label in step with the seek bar while it moves, and stores and applies the
 * blue filter strength only when the user lets go.
 */
package com.obletec.bplusc.reader.book;

import android.widget.SeekBar;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.settings.NightModeSettings;

/** Strength of the eye protection's blue filter, in percent. */
class BlueFilterSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ReaderSettingMoreActivity activity;

    BlueFilterSeekListener(ReaderSettingMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.blueFilterPercent.setText(progress + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        AppConfig.setBlueFilter(seekBar.getProgress());
        AppConfig.save();
        // The value is saved first, then eye protection is applied again with its current on/off
        // flag so it picks up the new value.
        NightModeSettings.applyEyeProtectMode(activity, AppConfig.isEyeProtectEnabled());
    }
}
