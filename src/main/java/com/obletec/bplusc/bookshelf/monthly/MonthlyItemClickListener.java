/*
 * Handles taps on monthly items. A tap opens the item's contentUrl in CommonWebPage with the
 * bookstore title icon and records an analytics event, while long presses are not consumed.
 */
package com.obletec.bplusc.bookshelf.monthly;

import android.content.Intent;

import com.obletec.bplusc.bookshelf.BookItemData;
import com.obletec.bplusc.bookshelf.BookItemListener;
import com.obletec.bplusc.bookshelf.BookShelfItem;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.web.CommonWebPage;

class MonthlyItemClickListener implements BookItemListener {
	final MonthlyAdapter adapter;
	
	MonthlyItemClickListener(MonthlyAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Returning false leaves the long press unhandled.
	 */
	@Override
	public boolean onItemLongClick(BookItemData item) {
		return false;
	}

	@Override
	public void onItemClick(BookItemData item, final int[] location) {
		BookShelfItem bookItem = (BookShelfItem)item;
		String contentUrl = bookItem.bookInfo.contentUrl;
		
		Intent intent = new Intent(adapter.context, CommonWebPage.class);
		intent.putExtra("URL", contentUrl);
		intent.putExtra("right_icon", CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
    	adapter.context.startActivity(intent);
						
		Analytics.trackEvent(adapter.context, "bookshelf_clickMyMonthly");
	}
	
}
