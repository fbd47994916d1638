/*
 * Click listener that only dismisses the dialog it was built with; the stored bookshelf view is
 * not used by onClick.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class DismissClickListener2 implements View.OnClickListener {
	final BookShelfView owner;
	final ReaderDialog dialog;

	DismissClickListener2(BookShelfView bookShelfView, ReaderDialog readerDialog) {
		owner = bookShelfView;
		dialog = readerDialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
