package com.obletec.bplusc.reader.ui;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.ChapterProductRichInfo;

/**
 * "Pay now" in the not-enough-tokens dialog: closes the dialog and opens the content's product
 * page, as the book reader does for 2053.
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
        dialog.dismiss();
        Intent intent = new Intent(PresentBook.context, ChapterProductRichInfo.class);
        intent.putExtra("CONTENT_ID_TAG", handler.book.contentId);
        intent.putExtra("CONTENT_TYPE_TAG", "1");
        handler.book.startActivity(intent);
    }
}
