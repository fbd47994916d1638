package com.obletec.bplusc.websearch;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a row's views in the row's tag so recycled rows skip findViewById.
 */
final class TipsViewHolder {
	public ImageView icon;
	public TextView text;
	final WebSearchTitleTipsAdapter adapter;

	TipsViewHolder(WebSearchTitleTipsAdapter webSearchTitleTipsAdapter) {
		adapter = webSearchTitleTipsAdapter;
	}
}
