/*
 * When the dialog is cancelled (by back key or outside touch), sets networkRetried and stops
 * speech through stopSpeaking2.
 */
package com.obletec.bplusc.reader.book;

import android.content.DialogInterface;

/** Cancel listener for page switch dialog */
class PageSwitchCancelListener implements DialogInterface.OnCancelListener {
    final BookReader reader;

    PageSwitchCancelListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        reader.networkRetried = true;
        reader.stopSpeaking2();
    }
}
