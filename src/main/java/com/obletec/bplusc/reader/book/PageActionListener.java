/*
 * Callback contract from the page view's selection tools back to the reader.
 */
package com.obletec.bplusc.reader.book;

/**
 * Listener of the page view's selection tools (ShareToolBar): an action on the selected text
 * (share, note, copy) and the end of a page turn.
 */
public interface PageActionListener {

    void onPageEvent(ShareToolBarAction action);

    void onPageFinished();
}
