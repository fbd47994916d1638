/*
 * Receives the ChapterLoadResult tag of the item that was clicked.
 */
package com.obletec.bplusc.reader;

/**
 * Listener of the "more" menu (MoreView): detail, present, ticket, score, download.
 */
public interface ReaderMoreListener {

    void onMoreItemClick(ChapterLoadResult type);
}
