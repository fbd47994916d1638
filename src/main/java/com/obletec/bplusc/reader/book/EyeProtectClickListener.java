/*
 * Toggles the screen filter from the checkbox, persisting the choice before applying it to the
 * activity.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.settings.NightModeSettings;

/** Eye protection (a tinted filter over the screen), on or off. */
class EyeProtectClickListener implements View.OnClickListener {
    final ReaderSettingMoreActivity activity;

    EyeProtectClickListener(ReaderSettingMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The checkbox's current state is the source of truth; the listener does not flip anything
        // itself.
        boolean on = activity.eyeProtectCheckBox.isChecked();
        AppConfig.setEyeProtectionOn(on);
        // Saving before applying keeps the stored setting in step even if applying the mode fails.
        AppConfig.save();
        NightModeSettings.applyEyeProtectMode(activity, on);
    }
}
