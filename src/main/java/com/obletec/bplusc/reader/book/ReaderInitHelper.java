/*
 * Creates a PageBufferPool at the reader's display width and height in pixels; the instance is not
 * kept, so any effect comes from its constructor.
 */
package com.obletec.bplusc.reader.book;

import android.util.DisplayMetrics;

import com.neusoft.reader.ui.pageflip.PageBufferPool;

/**
 * Prepares the page buffers for a reader, at the reader's screen size, before its views are
 * built; updateLayoutSize later fits them to the layout.
 */
class ReaderInitHelper {

    static void init(BookReader reader) {
        DisplayMetrics dm = reader.getResources().getDisplayMetrics();
        new PageBufferPool(dm.widthPixels, dm.heightPixels);
    }
}
