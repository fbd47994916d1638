/*
 * Click handler for the share row: it sends its tap event, closes BookDetailDialog, opens the
 * share dialog, then logs the long-press action as "share".
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

class ShareClickListener implements View.OnClickListener {
    private final BookDetailDialog dialog;

    ShareClickListener(BookDetailDialog bookDetailDialog) {
        this.dialog = bookDetailDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.reportClick("bs_longPC_delete", "");
        this.dialog.dismiss();
        this.dialog.showReaderDialog();
        this.dialog.reportLongPress("share");
    }
}
