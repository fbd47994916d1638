/*
 * Caches a row's child views and its bound item, so that RecentlyReadAdapter.getView can reuse a
 * recycled row without looking up its views again.
 */
package com.obletec.bplusc.recentlyread;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.bplusc.view.BookInfo;

class ViewHolder {
	final RecentlyReadAdapter owner;

	public View container;
	public TextView textName;
	public TextView authorName;
	public TextView chapterName;
	public TextView readTime;
	public ImageView icon;
	public ImageView iconNew;
	public ImageView listenIcon;
	public BookInfo item;

	ViewHolder(RecentlyReadAdapter owner) {
		this.owner = owner;
	}

}
