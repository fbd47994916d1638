/*
 * Click handler of the volume-key page-turn check box, storing its checked state in AppConfig.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.preferences.AppConfig;

/** Turning pages with the volume keys, on or off. */
class VolumeFlipClickListener implements View.OnClickListener {
    final ReaderSettingMoreActivity activity;

    VolumeFlipClickListener(ReaderSettingMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The check box has already toggled when onClick runs, so isChecked is the new choice, and
        // save persists it at once.
        AppConfig.setVolumeKeyFlip(activity.volumeFlipCheckBox.isChecked());
        AppConfig.save();
    }
}
