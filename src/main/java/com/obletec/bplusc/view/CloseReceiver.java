/*
 * Calls dismiss on the floating coin view for every broadcast it receives; which broadcasts arrive
 * is decided by the filter used when registering it.
 */
package com.obletec.bplusc.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the floating coin view when system dialogs close (home key, recent apps) or the phone
 * state changes.
 */
class CloseReceiver extends BroadcastReceiver {
    final FloatingCoinView view;

    CloseReceiver(FloatingCoinView view) {
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        view.dismiss();
    }
}
