/*
 * Closes the dialog, then requests product information for the book's contentId through
 * GetContentProductInfoPresenter. The reply comes to a Handler created on the clicking thread,
 * which builds the ChapterProductRichInfo intent and starts it from the present-book activity held
 * by PresentBookHandler. It relies on the static PresentBook.context still being set when the
 * reply arrives.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.obletec.bplusc.presenter.GetContentProductInfoPresenter;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.reader.ChapterProductRichInfo;

/**
 * "Pay now" in the not-enough-tokens dialog: closes the dialog, asks for the content's product
 * (getContentProductInfo) and opens its product page with it, as the book reader does for a
 * charged chapter.
 */
class ConfirmPayListener implements View.OnClickListener {
    final PresentBookHandler handler;
    final ReaderDialog dialog;

    ConfirmPayListener(PresentBookHandler presentBookHandler, ReaderDialog readerDialog) {
        handler = presentBookHandler;
        dialog = readerDialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, so it is already gone while the request is in flight.
        dialog.dismiss();
        Bundle bundle = new Bundle();
        bundle.putString("contentId", handler.book.contentId);
        // new Handler() binds to the looper of the thread running onClick, which is the UI thread,
        // so startActivity runs there.
        new GetContentProductInfoPresenter(PresentBook.context, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Intent intent = new Intent(PresentBook.context, ChapterProductRichInfo.class);
                intent.putExtra("CONTENT_ID_TAG", handler.book.contentId);
                intent.putExtra("CONTENT_TYPE_TAG", "1");
                // Whatever object the presenter put in msg.obj is passed on as the product info
                // extra.
                intent.putExtra("CONTENT_PRODUCT_INFO", (ContentProductInfo) msg.obj);
                handler.book.startActivity(intent);
            }
        }).sendRequest(bundle);
    }
}
