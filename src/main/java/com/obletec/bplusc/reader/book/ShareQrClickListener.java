/*
 * Handles the QR-code row: records a "qrCode" click, opens ShareQRCodeActivity with the dialog's
 * share extras, and dismisses the dialog.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.ui.share.ShareQRCodeActivity;

class ShareQrClickListener implements View.OnClickListener {
    final ShareDialog dialog;

    ShareQrClickListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.reportShareClick("qrCode");
        Intent targetIntent = dialog.buildShareIntent(dialog.context, ShareQRCodeActivity.class);
        dialog.context.startActivity(targetIntent);

        // 关闭分享对话框
        dialog.dismiss();
        // A BookReader leaves full-screen mode afterwards.
        if (dialog.context instanceof BookReader) {
            ((BookReader) dialog.context).setFullScreen(false);
        }
    }
}
