/*
 * On dismissal of the book detail dialog, reloads the block's record and drops its stored
 * reference to the dialog.
 */
package com.obletec.bplusc.recentlyread;

import com.obletec.bplusc.view.DismissCallback;

class BookDialogDismissListener implements DismissCallback {
    final RecentlyReadBlock block;

    BookDialogDismissListener(RecentlyReadBlock block) {
        this.block = block;
    }

    @Override
    public void onDismiss() {
        block.refresh();
        block.popupDialog = null;
    }

}
