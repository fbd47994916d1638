/*
 * Callback given to BookDeleteTask; its onDismiss is passed straight on to the dialog's
 * folderListener.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.view.DismissCallback;

class DeleteDoneCallback implements DismissCallback {
    private final BookDetailDialog dialog;

    DeleteDoneCallback(BookDetailDialog bookDetailDialog) {
        this.dialog = bookDetailDialog;
    }

    @Override
    public void onDismiss() {
        this.dialog.folderListener.onDismiss();
    }
}
