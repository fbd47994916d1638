/*
 * Opens the tapped volume: it looks the book up by position in the activity's adapter, shows a
 * lost-file toast if the file is missing, and otherwise starts the intent that buildIntent
 * returns.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.obletec.bplusc.book.model.BookInfo;
import com.solraren.client.R;

import java.io.File;

/**
 * 分册List的Item点击事件监听器
 * 
 */
class FascicleItemClickListener implements AdapterView.OnItemClickListener {
	final LocalSearchResultFascicleActivity activity;

	@SuppressWarnings("synthetic-access")
	FascicleItemClickListener(LocalSearchResultFascicleActivity localsearchresultfascicleactivity) {
		activity = localsearchresultfascicleactivity;
	}

	@Override
	@SuppressWarnings("synthetic-access")
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		BookInfo book = activity.adapter.getBook(position);
		File bookFile = new File(book.filePath);
		// 判断文件是否存在，如果没有，提示文件已丢失
		if (!bookFile.exists()) {
			Toast.makeText(activity.context,
					activity.context.getString(R.string.download_complete_file_lost_alert_msg),
					Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = activity.buildIntent(book);
			// A null intent from buildIntent means nothing is opened and no message is shown.
			if (intent != null) {
				activity.context.startActivity(intent);
			}
		}
	}
}
