/*
 * Supplies pages to the TTS engine and handles its page-switch request. readMoreData asks the page
 * renderer for the page after the one being spoken, or after the current page when nothing is
 * being spoken. If that yields nothing, it falls back to the next chapter's page. It returns null
 * when there is no renderer.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.AnimationEndListener;
import com.obletec.bplusc.reader.content.BookNoteContent;
import com.obletec.bplusc.util.Logger;

/** Data provider for TTS engine - supplies chapter data for TTS. */
class TtsDataProvider implements AnimationEndListener {
    final BookReader reader;

    TtsDataProvider(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public BookNoteContent readMoreData() {
        Logger.trace("TTSPlayer", "readMoreData()");
        BookNoteContent page = null;
        if (reader.pageRenderer != null) {
            if (reader.speakController.speakingPage != null) {
                page = reader.pageRenderer.getNextContent(reader.speakController.speakingPage);
            } else if (reader.currentPage != null) {
                page = reader.pageRenderer.getNextContent(reader.currentPage);
            }
            if (page == null) {
                page = reader.loadNextChapterPage();
            }
        }
        return page;
    }

    @Override
    public void switchPage() {
        Logger.trace("TTSPlayer", "switchPage()");
        // Marks speech paused and resets the TTS cursor to -1 before loading the previous chapter.
        reader.isSpeakingPaused = true;
        reader.ttsCursor = -1;
        reader.themeChanged = true;
        reader.loadPreviousChapter();
    }
}
