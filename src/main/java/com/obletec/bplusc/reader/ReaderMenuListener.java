package com.obletec.bplusc.reader;

/**
 * Listener of a reader's tools bar (ReaderToolsBar).
 */
public interface ReaderMenuListener {

    /** A tools bar button (contents, progress, font, TTS, brightness). */
    void onToolbarButtonClick(ChapterLoadResult type);

    /** A menu item (share, chapters, leave, bookmark, more, add to shelf); checked for toggles. */
    void onMenuButtonClick(ChapterLoadResult type, boolean checked);

    /** The bar settled after showing or hiding (state 1); active while TTS is playing. */
    void onTtsStateChanged(boolean active, int state);

    /** The bar was hidden (true) or shown (false). */
    void onAutoPlayChanged(boolean hidden);
}
