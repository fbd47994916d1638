/*
 * Opens the bookshelf from the bookstore's bookshelf button by calling showBookShelf on the owning
 * LocalMainActivity. It then records two analytics events, one for this entry point and one for
 * the overall total.
 */
package com.obletec.bplusc.bookstore;

import android.view.View;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.ContextUtil;

class BookshelfClickListener implements View.OnClickListener {

	final BookStoreMainView mainView;

	BookshelfClickListener(BookStoreMainView mainView) {
		this.mainView = mainView;
	}

	@Override
	public void onClick(View view) {
		((LocalMainActivity) mainView.activity).showBookShelf();
		// 统计代码
		Analytics.trackEvent(ContextUtil.appContext, "bookstore_clickBookshelf_recommend");
		Analytics.trackEvent(ContextUtil.appContext, "bookstore_clickBookshelf_total");			
	}
}
