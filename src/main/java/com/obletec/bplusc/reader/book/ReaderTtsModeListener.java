/*
 * Starts reading aloud in the mode the user picks and logs the choice. isTtsStarted ends up true
 * only after the listen-book choice and false after default TTS.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.util.Analytics;

/**
 * Listener for the TTS mode selection: default TTS or
 * high-quality listen-book mode.
 */
class ReaderTtsModeListener implements TtsModeSelectListener {

    ReaderTtsModeListener(BookReader inner) {
        this.reader = inner;
    }

    BookReader reader;

    @Override
    public void onTtsModeSelected(ChapterLoadResult l) {
        switch (l) {
        case DEFAULTTTS:
            reader.startTts(true);
            reader.isTtsStarted = false;
            Analytics.onEvent(reader.context, "bookReaderPage_startReading_chooseTTS");
            break;

        case HQTTS:
            // Only the listen-book path closes the tools bar popup itself before starting.
            reader.toolsBar.dismissPopup();
            reader.startListeningBook();
            reader.isTtsStarted = true;
            Analytics.onEvent(reader.context, "bookReaderPage_startReading_chooseListenBook");
            break;
        default:
        }
    }
}
