/*
 * Closes the share dialog when its cancel button is clicked, with no share or analytics event.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

class ShareDialogCloseListener implements View.OnClickListener {
    final ShareDialog dialog;

    ShareDialogCloseListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
