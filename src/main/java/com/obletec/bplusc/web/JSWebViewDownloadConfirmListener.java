/*
 * Click listener for a download confirmation dialog. It starts the download described by the
 * bundle through the shared DownloadContentController and calls saveNotPrompt(true) when the
 * checkbox is ticked. It then closes the dialog.
 */
package com.obletec.bplusc.web;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.reader.ui.CommonDialog;

class JSWebViewDownloadConfirmListener implements View.OnClickListener {
    final JSWebView webView;
    final Bundle bundle;
    final CheckBox checkBox;
    final CommonDialog dialog;

    JSWebViewDownloadConfirmListener(JSWebView webView, Bundle bundle, CheckBox checkBox, CommonDialog dialog) {
        this.webView = webView;
        this.bundle = bundle;
        this.checkBox = checkBox;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The download starts before the checkbox is read, so it runs whether or not the box is
        // ticked.
        DownloadContentController.getInstance(webView.mContext).startDownload(bundle);
        if (checkBox.isChecked())
            webView.saveNotPrompt(true);
        dialog.dismiss();
    }
}
