/*
 * Keeps a tip row's icon and text views so that recycled rows can skip findViewById. Both tips
 * adapters create one of these for each row they inflate.
 */
package com.obletec.bplusc.websearch;

import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class TipsViewHolder {
	public ImageView icon;
	public TextView text;
	final BaseAdapter adapter;

	TipsViewHolder(BaseAdapter webSearchTitleTipsAdapter) {
		adapter = webSearchTitleTipsAdapter;
	}
}
