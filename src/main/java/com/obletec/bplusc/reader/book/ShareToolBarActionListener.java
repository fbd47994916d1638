/*
 * Receives the action chosen on the share toolbar.
 */
package com.obletec.bplusc.reader.book;

public interface ShareToolBarActionListener {
    public void onToolBarAction(ShareToolBarAction action);
}
