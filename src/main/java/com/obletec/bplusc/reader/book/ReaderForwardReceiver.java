package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Broadcast receiver that forwards broadcasts to BookReader */
class ReaderForwardReceiver extends BroadcastReceiver {
    final BookReader reader;

    ReaderForwardReceiver(BookReader reader) {
        this.reader = reader;
    }

    /**
     * Every broadcast is forwarded unchanged to BookReader.onAudioFocusBroadcast of
     * this reader.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        reader.onAudioFocusBroadcast(context, intent);
    }
}
