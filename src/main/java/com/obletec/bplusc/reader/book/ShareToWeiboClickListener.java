/*
 * Handles the Weibo row: records a "weibo" click, shows the not-supported toast and dismisses the
 * dialog.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

class ShareToWeiboClickListener implements View.OnClickListener {
    final ShareDialog dialog;

    ShareToWeiboClickListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.reportShareClick("weibo");
        // 未实现微博分享功能
        dialog.showNotSupportedToast();
        dialog.dismiss();
    }
}
