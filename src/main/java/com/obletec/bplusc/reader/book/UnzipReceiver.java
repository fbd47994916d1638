/*
 * Receiver that has the more-settings screen rebuild its font list on each broadcast it gets.
 */
package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A font plugin finished unpacking: the more-settings screen lists it. */
class UnzipReceiver extends BroadcastReceiver {
    final ReaderSettingMoreActivity activity;

    UnzipReceiver(ReaderSettingMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Skipped while the activity's context field is null.
        if (activity.context != null) {
            activity.refreshFontList();
        }
    }
}
