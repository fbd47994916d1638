/*
 * Click listener that closes its BookDetailDialog without sending any tracking event.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    private final BookDetailDialog dialog;

    CancelClickListener(BookDetailDialog bookDetailDialog) {
        this.dialog = bookDetailDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
