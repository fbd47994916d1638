/*
 * Adapts bookshelf entries to list rows: the constructor and setItems keep only entries that have
 * a book name, and getView binds each one to a BookItemListModeLayout row. Each row is built once
 * and then reused through a ListItemViewHolder kept in the row's tag.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obletec.bplusc.preferences.AppConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 书架条目列表模式的适配器
 * 
 */
public class BookItemListAdapter extends BaseAdapter {
	/**
	 * 列表中的条目
	 */
	private List items = null;
	/**
	 * 上下文
	 */
	private Context context = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param items
	 */
	public BookItemListAdapter(Context context, List items) {
		this.context = context;

		// Copying into a new list keeps later changes to the caller's list out of the adapter;
		// each element is cast to BookShelfItem, so any other type throws, and so does a null
		// bookInfo.
		this.items = new ArrayList();
		Iterator bookShelfItemIter = items.iterator();

		while (bookShelfItemIter.hasNext()) {
			BookShelfItem bookShelfItem = (BookShelfItem) bookShelfItemIter.next();
			if (bookShelfItem.bookInfo.bookName != null) {
				this.items.add(bookShelfItem);
			}
		}

		AppConfig.init(context);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemViewHolder holder = null;

		// A row is built only when no recycled view is offered; a recycled view already carries
		// its holder as the tag.
		if (convertView == null) {
			holder = new ListItemViewHolder(this);
			convertView = new BookItemListModeLayout(this.context, true);
			holder.itemLayout = (BookItemListModeLayout) convertView;
			convertView.setTag(holder);
		} else {
			holder = (ListItemViewHolder) convertView.getTag();
		}

		BookItemData itemData = (BookItemData) this.items.get(position);
		holder.itemLayout.bind(itemData, false);
		if (itemData instanceof BookShelfItem) {

			BookShelfItem bookShelfItem = (BookShelfItem) itemData;
		}

		return convertView;
	}

	@SuppressWarnings("unchecked")
	public void setItems(List items) {
		// The adapter's list is refilled in place with the same name filter; observers aren't
		// notified here.
		if (this.items != null) {
			this.items.clear();
		} else {
			this.items = new ArrayList();
		}
		Iterator bookShelfItemIter = items.iterator();

		while (bookShelfItemIter.hasNext()) {
			BookShelfItem bookShelfItem = (BookShelfItem) bookShelfItemIter.next();
			if (bookShelfItem.bookInfo.bookName != null) {
				this.items.add(bookShelfItem);
			}
		}
	}
}
