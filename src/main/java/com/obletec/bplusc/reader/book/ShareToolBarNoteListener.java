/*
 * Forwards a click as NOTE, but only while the toolbar's noteEnabled flag is set; otherwise the
 * click is ignored.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

class ShareToolBarNoteListener implements View.OnClickListener {
    final ShareToolBar toolBar;

    ShareToolBarNoteListener(ShareToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void onClick(View v) {
        if (toolBar.noteEnabled) {
            toolBar.performAction(ShareToolBarAction.NOTE);
        }
    }
}
