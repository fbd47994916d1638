/*
 * Handles the WeChat group row: records a "friend" click, shows the not-supported toast and closes
 * the dialog.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

class ShareToCrowdClickListener implements View.OnClickListener {
    final ShareDialog dialog;

    ShareToCrowdClickListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.reportShareClick("friend");
        dialog.showNotSupportedToast();
        dialog.dismiss();
    }
}
