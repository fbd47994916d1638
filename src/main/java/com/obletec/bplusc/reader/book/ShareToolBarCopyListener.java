/*
 * Forwards a click to the toolbar as COPY; the toolbar's performAction decides what happens next.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

class ShareToolBarCopyListener implements View.OnClickListener {
    final ShareToolBar toolBar;

    ShareToolBarCopyListener(ShareToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void onClick(View v) {
        toolBar.performAction(ShareToolBarAction.COPY);
    }
}
