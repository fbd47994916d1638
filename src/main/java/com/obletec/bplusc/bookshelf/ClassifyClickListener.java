/*
 * Click handler for the classify row: it records the tap, opens the folder dialog, closes
 * BookDetailDialog, then logs the long-press action as "classify".
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

class ClassifyClickListener implements View.OnClickListener {
    private final BookDetailDialog dialog;

    ClassifyClickListener(BookDetailDialog bookDetailDialog) {
        this.dialog = bookDetailDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.reportClick("bs_longPC_classTo", "");
        this.dialog.showFolderDialog();
        this.dialog.dismiss();
        this.dialog.reportLongPress("classify");
    }
}
