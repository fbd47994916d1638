/*
 * Key listener for the delete dialog that consumes the search key by returning true for it and
 * returns false for every other key.
 */
package com.obletec.bplusc.fasciclemanagement;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final DeleteDialog dialog;

    BackKeyListener(DeleteDialog dialog) {
        this.dialog = dialog;
    }

    // 屏蔽搜索键
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
