/*
 * Button handler for the TTS connect dialog. It clears networkRetried and dismisses
 * ttsConnectDialog. It then calls loadPreviousChapter when built with forward true, and
 * pauseTtsPlayback otherwise.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

/** Choice listener for page switch dialog */
class PageSwitchChoiceListener implements View.OnClickListener {
    final BookReader reader;
    final boolean forward;

    PageSwitchChoiceListener(BookReader reader, boolean forward) {
        this.reader = reader;
        this.forward = forward;
    }

    @Override
    public void onClick(View v) {
        reader.networkRetried = false;
        reader.ttsConnectDialog.dismiss();
        if (forward) {
            reader.loadPreviousChapter();
        } else {
            reader.pauseTtsPlayback();
        }
    }
}
