/*
 * Click handler for the more-settings screen: any click on the view it is set on finishes the
 * activity it was built with.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

/** Back on the more-settings screen closes it. */
class SettingClickListener implements View.OnClickListener {
    final ReaderSettingMoreActivity activity;

    SettingClickListener(ReaderSettingMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
