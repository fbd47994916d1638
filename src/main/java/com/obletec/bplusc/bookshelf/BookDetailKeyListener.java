/*
 * Swallows key code 84 for BookDetailDialog by returning true for it; every other key returns
 * false and gets the dialog's normal handling, such as Back closing it.
 */
package com.obletec.bplusc.bookshelf;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BookDetailKeyListener implements DialogInterface.OnKeyListener {
    private final BookDetailDialog dialog;

    BookDetailKeyListener(BookDetailDialog bookDetailDialog) {
        this.dialog = bookDetailDialog;
    }

    // 拦截搜索键
    @Override
    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        return i == 84;
    }
}
