/*
 * Confirm button for the TTS connect dialog. It sets networkRetried, dismisses ttsConnectDialog
 * and stops speech, the same flag and stop that PageSwitchCancelListener applies.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

/** Confirm listener for page switch dialog */
class PageSwitchConfirmListener implements View.OnClickListener {
    final BookReader reader;

    PageSwitchConfirmListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.networkRetried = true;
        reader.ttsConnectDialog.dismiss();
        reader.stopSpeaking2();
    }
}
