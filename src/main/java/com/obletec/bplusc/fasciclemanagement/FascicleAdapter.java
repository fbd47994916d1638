/*
 * Backs a ListView of fascicles with a list it shares with the caller, so removeItem and
 * clearItems change the caller's list too. Each row shows the chapter name, a state text picked by
 * downloadState, and, when enabled, a start or pause button whose click goes to the
 * DownloadActionListener and then redraws the list.
 */
package com.obletec.bplusc.fasciclemanagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.downloadmanager.DownloadActionListener;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.solraren.client.R;

import java.util.List;

/**
 * 分册列表：每行显示分册名、下载状态和开始/暂停按钮。列表与调用者共用，不复制。
 */
public class FascicleAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Raw list whose elements getData casts to BookInfo; a null list gives a count of zero.
	 */
	private List items;
	/**
	 * 是否显示开始/暂停按钮
	 */
	private boolean showAction;
	private DownloadActionListener actionListener;

	public FascicleAdapter(Context context, List items, boolean showAction) {
		this.context = context;
		this.items = items;
		this.showAction = showAction;
	}

	public void setActionListener(DownloadActionListener listener) {
		this.actionListener = listener;
	}

	public List getItems() {
		return items;
	}

	public BookInfo getData(int position) {
		return (BookInfo) items.get(position);
	}

	/**
	 * 用广播带来的记录替换同一分册（chapterId 相同）的记录
	 */
	public void updateItem(BookInfo item) {
		// Only the first record with the same chapterId is replaced; when none matches, nothing
		// changes but the list is still redrawn.
		for (int i = 0; i < items.size(); i++) {
			BookInfo old = (BookInfo) items.get(i);
			// A stored record with a null chapterId never matches.
			if (old.chapterId != null && old.chapterId.equals(item.chapterId)) {
				items.set(i, item);
				break;
			}
		}
		notifyDataSetChanged();
	}

	public void removeItem(int position) {
		items.remove(position);
		notifyDataSetChanged();
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	public void setItems(List items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they shift when an item is removed.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Recycled rows are rebound in full below, including the click listener.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.fascicle_list_item, parent, false);
		}
		final BookInfo item = getData(position);
		TextView nameView = (TextView) view.findViewById(R.id.fascicle_item_name);
		TextView stateView = (TextView) view.findViewById(R.id.fascicle_item_state);
		ImageView actionView = (ImageView) view.findViewById(R.id.fascicle_item_action);
		nameView.setText(item.chapterName);
		// Indexed by downloadState, so this order must follow DownloadState; for example state 3
		// (DOWNLOAD_FINISH) shows download_state_finish.
		int[] stateTexts = { R.string.download_state_starting, R.string.download_state_pause,
				R.string.download_state_wait, R.string.download_state_finish, R.string.download_state_fail };
		stateView.setText(stateTexts[item.downloadState]);

		// 下载中和等待中的分册显示暂停按钮，暂停和失败的显示开始按钮，已完成的不显示按钮
		final boolean running = item.downloadState == DownloadState.DOWNLOAD_STARTING.ordinal()
				|| item.downloadState == DownloadState.DOWNLOAD_WAIT.ordinal();
		if (!showAction || item.downloadState == DownloadState.DOWNLOAD_FINISH.ordinal()) {
			actionView.setVisibility(View.GONE);
		} else {
			actionView.setVisibility(View.VISIBLE);
			actionView.setImageResource(running ? R.drawable.fascicle_list_pause : R.drawable.fascicle_list_begin);
			// The listener captures running as it was when the row was bound, so a click acts on
			// the state shown then.
			actionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (actionListener != null) {
						if (running) {
							actionListener.onDownloadPause(position, item);
						} else {
							actionListener.onDownloadStart(position, item);
						}
					}
					notifyDataSetChanged();
				}
			});
		}
		return view;
	}
}
