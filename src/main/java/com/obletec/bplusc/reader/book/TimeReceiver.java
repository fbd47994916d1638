/*
 * Receiver that refreshes the reader on every broadcast it gets, without checking the action.
 */
package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sign-in finished (AUTHENTICATE_SUCCESS) or a web page changed the user's data
 * (WEB_VIEW_REFRESH_ACTION): the reader takes the new user's shelf and bookmark state.
 */
class TimeReceiver extends BroadcastReceiver {
    final BookReader reader;

    TimeReceiver(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The login state is checked first, then the bookmark button is refreshed for whoever is
        // now signed in.
        reader.checkLoginAndShowDialog();
        reader.refreshBookmarkButton();
    }
}
