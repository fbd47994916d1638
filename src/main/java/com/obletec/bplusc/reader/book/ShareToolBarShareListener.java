/*
 * Forwards a click to the toolbar as SHARE; the toolbar's performAction decides what happens next.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

class ShareToolBarShareListener implements View.OnClickListener {
    final ShareToolBar toolBar;

    ShareToolBarShareListener(ShareToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void onClick(View v) {
        toolBar.performAction(ShareToolBarAction.SHARE);
    }
}
