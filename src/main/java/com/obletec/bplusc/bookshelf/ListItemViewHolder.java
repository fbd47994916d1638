/*
 * Keeps one row's BookItemListModeLayout, stored as the row's tag so BookItemListAdapter can reuse
 * it.
 */
package com.obletec.bplusc.bookshelf;

/**
 * 书架ListView GridView Item的辅助类，用于加速呈现
 * 
 */
class ListItemViewHolder {
	final BookItemListAdapter adapter;

	/**
	 * 列表条目
	 */
	public BookItemListModeLayout itemLayout;

	/**
	 * 构造函数
	 */
	@SuppressWarnings("synthetic-access")
	ListItemViewHolder(BookItemListAdapter bookitemlistadapter) {
		adapter = bookitemlistadapter;
	}
}
