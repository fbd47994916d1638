/*
 * Click handler for the delete row: it records the tap, closes BookDetailDialog, starts the delete
 * task, then logs the long-press action as "delete".
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    private final BookDetailDialog dialog;

    DeleteClickListener(BookDetailDialog bookDetailDialog) {
        this.dialog = bookDetailDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.reportClick("bs_longPC_delete", "");
        this.dialog.dismiss();
        this.dialog.deleteBook();
        this.dialog.reportLongPress("delete");
    }
}
