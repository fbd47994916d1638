package com.obletec.bplusc.reader.book;

/**
 * Buttons of the chapter-end panel (BookBottomMrc).
 */
interface BottomMrcListener {

    /** Listen to the book. */
    void onListenClick();

    /** Download the book. */
    void onDownloadClick();
}
