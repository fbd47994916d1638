/*
 * Hands every broadcast it receives, whatever its action, to the service's handleAudioFocus along
 * with the context and intent, with no filtering by action here.
 */
package com.obletec.bplusc.reader.fm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ServiceActionReceiver extends BroadcastReceiver {

    final RadioFMService service;

    /**
     * Construct the class.
     * @param service   a RadioFMService instance
     */
    ServiceActionReceiver(final RadioFMService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.handleAudioFocus(context, intent);
    }

}
