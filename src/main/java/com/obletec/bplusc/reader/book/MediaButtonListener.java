/*
 * Turns media-button toggle events into a TTS play-button action on the reader's moreListener,
 * debounced through the shared lastToggleTime. Both methods do nothing while moreListener is null.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.ReaderEventListener;

import java.util.Date;

/** Toggles TTS playback, ignoring events that come within 300 ms of the last one */
class MediaButtonListener implements ReaderEventListener {
    final BookReader reader;

    MediaButtonListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onToggle() {
        if (reader.moreListener != null) {
            long lastTime = reader.lastToggleTime;
            // The timestamp is updated even when the event is dropped. Presses 200 ms apart are
            // therefore all ignored after the first.
            reader.lastToggleTime = new Date().getTime();
            if ((reader.lastToggleTime - lastTime) > 300L) {
                reader.moreListener.onAction(ChapterLoadResult.TTSPLAYBUTTON);
            }
        }
    }

    @Override
    public void onPauseToggle() {
        if (reader.moreListener != null) {
            // Clears the audio-focus flag before forwarding, even if the event is then debounced
            // away.
            reader.setAudioFocus(false);
            long lastTime = reader.lastToggleTime;
            reader.lastToggleTime = new Date().getTime();
            if ((reader.lastToggleTime - lastTime) > 300L) {
                reader.moreListener.onAction(ChapterLoadResult.TTSPLAYBUTTON);
            }
        }
    }
}
