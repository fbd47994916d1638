/*
 * Turns notification button broadcasts into service calls: one action string toggles play and
 * pause, the other skips to the next program. Any other action is ignored, and because equals is
 * used the intent action must match exactly, case included.
 */
package com.obletec.bplusc.reader.fm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NotificationActionReceiver extends BroadcastReceiver {

    final RadioFMService service;

    /**
     * Construct the class.
     * @param service   a RadioFMService instance
     */
    NotificationActionReceiver(final RadioFMService service) {
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        if ("action_radio_notifaction_play_b+ccom.solraren.client".equals(action)) {
            this.service.togglePlay();
        } else if ("action_radio_notifaction_next_b+ccom.solraren.client".equals(action)) {
            this.service.playNext();
        }
    }

}
