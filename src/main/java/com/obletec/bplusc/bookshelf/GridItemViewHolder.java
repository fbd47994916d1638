/*
 * Caches the name, cover, frame and click-foreground views of one local-search grid cell;
 * LocalSearchGridViewAdapter stores it as the cell's tag, so findViewById runs once per inflated
 * cell.
 */
package com.obletec.bplusc.bookshelf;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 本地搜索中用于存储GridView item中的view
 * 
 */
class GridItemViewHolder {
	final LocalSearchGridViewAdapter adapter;
	/**
	 * 书籍名称
	 */
	public TextView bookName;
	/**
	 * 书籍图片
	 */
	public ImageView bookImage;
	/**
	 * 书籍图片的背景图
	 */
	public ImageView bookImageFrame;
	/**
	 * 书籍点击前景图
	 */
	public ImageView bookImageClickForeground;

	/**
	 * 构造函数
	 */
	@SuppressWarnings("synthetic-access")
	GridItemViewHolder(LocalSearchGridViewAdapter gridviewadapter) {
		adapter = gridviewadapter;
	}
}
