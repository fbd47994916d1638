/*
 * Stores one PDF's bookmarks in the "pdf_bookmarks" preferences under the file path, e.g.
 * "3:120,7:95". They are loaded once in the constructor and kept in memory in insertion order. The
 * whole string is rewritten after every add or remove. show() sorts a copy for the dialog and
 * jumps through PDFMainActivity.seekToPage, converting the 0-based index to a 1-based page.
 */
package com.obletec.bplusc.reader.pdf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.obletec.bplusc.reader.parser.model.PageItem;
import com.solraren.client.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一个PDF文件的书签：按页保存在偏好设置中(以文件路径为键，"页序号:添加时间"以逗号分隔)，
 * 目录中按添加时间从新到旧列出，点击跳到该页。
 */
public class PageItemList {

	private final PDFMainActivity activity;

	private final String key;

	private final SharedPreferences prefs;

	/** 书签，pageIndex为从0开始的页序号，sortKey为添加时间(秒) */
	private final List items = new ArrayList();

	PageItemList(PDFMainActivity activity, String filePath) {
		this.activity = activity;
		this.key = String.valueOf(filePath);
		prefs = activity.getSharedPreferences("pdf_bookmarks", Context.MODE_PRIVATE);
		String saved = prefs.getString(key, "");
		// Entries not of the form a:b are skipped, and non-numeric parts are logged and skipped,
		// so one damaged entry does not block the rest.
		for (String entry : saved.split(",")) {
			String[] parts = entry.split(":");
			if (parts.length == 2) {
				try {
					items.add(createItem(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private PageItem createItem(int position, int time) {
		// The label shows the 1-based page, so pageIndex 4 is labelled as page 5.
		PageItem item = new PageItem(null, activity.getString(R.string.pdf_bookmark_page, position + 1));
		item.pageIndex = position;
		item.sortKey = time;
		return item;
	}

	public boolean hasBookmark(int position) {
		return indexOf(position) >= 0;
	}

	/**
	 * Linear scan over the list; addBookmark refuses a page that is already present.
	 */
	private int indexOf(int position) {
		for (int i = 0; i < items.size(); i++) {
			if (((PageItem) items.get(i)).pageIndex == position) {
				return i;
			}
		}
		return -1;
	}

	void addBookmark(int position) {
		if (!hasBookmark(position)) {
			// Seconds since the epoch, cast to int, serve as the sort key.
			items.add(createItem(position, (int) (System.currentTimeMillis() / 1000)));
			save();
		}
	}

	void removeBookmark(int position) {
		int index = indexOf(position);
		if (index >= 0) {
			items.remove(index);
			save();
		}
	}

	private void save() {
		StringBuilder value = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			PageItem item = (PageItem) items.get(i);
			if (i > 0) {
				value.append(',');
			}
			value.append(item.pageIndex).append(':').append(item.sortKey);
		}
		// Example: bookmarks on pages 3 and 7 added at 120 and 95 are saved as "3:120,7:95".
		prefs.edit().putString(key, value.toString()).commit();
	}

	/**
	 * 列出书签，点击跳到该页
	 */
	void show() {
		// Sorting a copy keeps the stored order, and the final list lets a click index map back to
		// the sorted item.
		final List sorted = new ArrayList(items);
		Collections.sort(sorted, new DescendingGComparator(this));
		String[] titles = new String[sorted.size()];
		for (int i = 0; i < sorted.size(); i++) {
			titles[i] = ((PageItem) sorted.get(i)).title;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.pdf_catalog_title);
		if (titles.length == 0) {
			builder.setMessage(R.string.pdf_catalog_empty);
		} else {
			builder.setItems(titles, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// pageIndex is 0-based, while seekToPage takes 1-based pages.
					PDFMainActivity.seekToPage(activity, (int) ((PageItem) sorted.get(which)).pageIndex + 1);
				}
			});
		}
		builder.show();
	}
}
