/*
 * Click listener that opens MnPaperReader for a locally stored item. It copies the content id,
 * path and paper name from the BookInfo into intent extras and starts the activity from the web
 * view's context. Then it closes the dialog.
 */
package com.obletec.bplusc.web;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.ui.CommonDialog;

class JSWebViewOpenPaperListener implements View.OnClickListener {
    final JSWebView webView;
    final BookInfo data;
    final CommonDialog dialog;

    JSWebViewOpenPaperListener(JSWebView webView, BookInfo data, CommonDialog dialog) {
        this.webView = webView;
        this.data = data;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(webView.mContext, MnPaperReader.class);
        // MN_PAPER_FROM_LOCAL_MEB is always true on this path; the three following extras carry
        // the BookInfo fields unchanged.
        intent.putExtra("MN_PAPER_FROM_LOCAL_MEB", true);
        intent.putExtra("MN_PAPER_MEB_CONTENT_ID", data.contentId);
        intent.putExtra("MN_PAPER_MEB_PATH", data.path);
        intent.putExtra("MN_PAPER_MEB_PAPER_NAME", data.paperName);
        webView.mContext.startActivity(intent);
        // The dialog is dismissed only after startActivity has been called.
        dialog.dismiss();
    }
}
