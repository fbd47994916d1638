/*
 * Acts as a back button for PresentBook: it steps back inside the book while canGoBack reports it
 * can, and otherwise finishes the activity.
 */
package com.obletec.bplusc.reader.ui;

import android.view.View;

class PresentBookClickListener implements
View.OnClickListener {
    final PresentBook book;

    PresentBookClickListener(
            PresentBook presentBook) {
        book = presentBook;
    }

    @Override
    public void onClick(View v) {
        if (book.canGoBack())
            book.goBack();
        else
            book.finish();
    }
}
