/*
 * Adapter that shows MonthlyCache's books, three per row in grid mode or one per row in list mode,
 * checking AppConfig on every call. Each bound book is copied into a new BookShelfItem with
 * itemType 4 so the shared shelf layouts can draw it. Every item click goes to a single
 * MonthlyItemClickListener.
 */
package com.obletec.bplusc.bookshelf.monthly;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.bookshelf.BookItemData;
import com.obletec.bplusc.bookshelf.BookItemListModeLayout;
import com.obletec.bplusc.bookshelf.BookItemListener;
import com.obletec.bplusc.bookshelf.BookListItemLayout;
import com.obletec.bplusc.bookshelf.BookShelfItem;
import com.obletec.bplusc.preferences.AppConfig;

import java.util.List;

public class MonthlyAdapter extends BaseAdapter {
	Context context;
	private final int columnCount = 3;
	BookItemListener clickListener = new MonthlyItemClickListener(this);
	
	public MonthlyAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		int count = MonthlyCache.getInstance().getCount();
		if (AppConfig.isGridMode()) {
			// Rounds up: 7 books give 7/3 + 1 = 3 rows, while 6 books give exactly 2.
			count = (count / columnCount) + ((count % columnCount == 0) ? 0 : 1);
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MonthlyViewHolder holder;
		// A new view gets a holder stored as its tag; a recycled view reuses that holder.
		if (convertView == null) {
			holder = new MonthlyViewHolder(this);

			View itemView = null;
			if (AppConfig.isGridMode()) {
				itemView = new BookListItemLayout(context, clickListener); 
			}
			else {
				itemView = new BookItemListModeLayout(context, clickListener);
			}
			holder.itemView = itemView;
			itemView.setTag(holder);
			
			convertView = itemView;
		} else {
			holder = (MonthlyViewHolder) convertView.getTag();
		}
		
		List books = MonthlyCache.getInstance().getBooks();
		// books stays null when no monthly data was parsed, and the view is then returned unbound.
		if (books != null) {
			if (AppConfig.isGridMode()) {
				bindRowItems(position, holder, books);
			}
			else {
				bindListItem(position, holder, books);
			}
		}

		return convertView;
	}
	
	private void bindRowItems(int rowIndex, MonthlyViewHolder holder, List books) {
		// Row 2 starts at index 6. With 7 books, column 1 reaches index 7, so columns 1 and 2 are
		// hidden and the loop stops.
		int index = rowIndex * columnCount;
		
		for (int col = 0; col < columnCount; col++) {
			int currIndex = index++;
			if (currIndex >= books.size()) {
				((BookListItemLayout) holder.itemView).hideItemsFrom(col);
				break;
			}

			MonthlyBook entry = (MonthlyBook) books.get(currIndex);
			// A null entry is not rebound, so that column keeps its previous content.
			if (entry != null) {
				BookInfo bookInfo = new BookInfo();
				bookInfo.coverUrl = entry.cover;
				bookInfo.contentName = entry.title;
				bookInfo.bookName = entry.bookName;
				bookInfo.contentUrl = entry.url;
				
				BookItemData data = new BookShelfItem();
				// itemType 4 marks a monthly item. The click listener reads contentUrl from it.
				data.itemType = 4;
				((BookShelfItem)data).bookInfo = bookInfo;
				
				((BookListItemLayout) holder.itemView).bindItem(data, col, false);
			}
		}
	}
	
	private void bindListItem(int pos, MonthlyViewHolder holder, List books) {
		// In list mode the row count equals the book count, so pos indexes books directly.
		MonthlyBook entry = (MonthlyBook) books.get(pos);
		if (entry != null) {
			BookInfo bookInfo = new BookInfo();
			bookInfo.coverUrl = entry.cover;
			bookInfo.contentName = entry.title;
			bookInfo.bookName = entry.bookName;
			bookInfo.contentUrl = entry.url;
			
			BookItemData data = new BookShelfItem();
			data.itemType = 4;
			((BookShelfItem)data).bookInfo = bookInfo;
			
			((BookItemListModeLayout) holder.itemView).bind(data, false);
		}
	}
}
