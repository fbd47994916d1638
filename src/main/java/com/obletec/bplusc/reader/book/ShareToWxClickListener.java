/*
 * Handles the WeChat row: logs the media type, records a "weixin" click, then shows the
 * not-supported toast and closes the dialog.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.util.Logger;

class ShareToWxClickListener implements View.OnClickListener {
    final ShareDialog dialog;

    ShareToWxClickListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Logger.info("wx", "mtype:" + dialog.mediaType);
        dialog.reportShareClick("weixin");
        dialog.showNotSupportedToast();
        dialog.dismiss();
    }
}
