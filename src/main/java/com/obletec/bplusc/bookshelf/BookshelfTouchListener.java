/*
 * Bookshelf touch listener that returns false for every event, so nothing is consumed and the
 * view's normal touch handling proceeds.
 */
package com.obletec.bplusc.bookshelf;

import android.view.MotionEvent;
import android.view.View;

class BookshelfTouchListener implements View.OnTouchListener {
	final BookShelfView owner;

	BookshelfTouchListener(BookShelfView bookShelfView) {
		owner = bookShelfView;
	}

	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
