/*
 * Click handler on the more-settings screen that hands the whole reset to the activity.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

/** Puts the eye protection settings back to their defaults. */
class DefaultSettingClickListener implements View.OnClickListener {
    final ReaderSettingMoreActivity activity;

    DefaultSettingClickListener(ReaderSettingMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // All state changes happen in resetEyeProtect; this listener holds no state of its own.
        activity.resetEyeProtect();
    }
}
