/*
 * Drives one bookmark sync round. start records the sync type and, if the network is up, sends a
 * full request through a NewBookmarkPresenter whose messages arrive on SyncHandler. A successful
 * reply reaches handleResult, which unpacks the server data and hands it to a BookmarkSyncThread.
 * A failure at either step ends in a failure broadcast and an error report. stopped and syncType
 * are shared with those two classes, which read them later.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.presenter.NewBookmarkPresenter;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;

import java.util.List;

public class BookmarkSyncManager {

	private Handler handler;

	Context context;

	public BookmarkSyncManager(Context context) {
		// SyncHandler uses the no-argument Handler constructor, so this object must be built on a
		// thread that has a Looper, normally the main thread.
		handler = new SyncHandler(this);
		this.context = context;
	}

	private NewBookmarkPresenter presenter;

	// 同步类型：2 本地同步；3 全量同步
	int syncType = 0;

	// 同步中断标志
	boolean stopped = false;

	/**
	 * 进行同步
	 */
	public void start(int type) {

		stopped = false;
		this.syncType = type;

		requestBookmarks();
	}

	void handleResult(Bundle data, int markType) {

		switch (markType) {
		case 37:
			try {
				// 解析阅读时间和书架获取的书籍信息
				BookshelfData bookData = (BookshelfData) data
						.getSerializable("new_bookmark_data");

				// 阅读时间列表
				List userBookshelfEntities = bookData
						.getEntries();
				// 书架列表
				List userBookMarks = bookData.getExtras();

				// 开启线程对服务器获取的阅读时间和书架信息进行处理
				BookmarkSyncThread bookmarkSyncThread = new BookmarkSyncThread(
						this, userBookshelfEntities, userBookMarks);
				// Merging runs on its own low-priority thread, off the handler's thread.
				bookmarkSyncThread.setPriority(Thread.MIN_PRIORITY);
				bookmarkSyncThread.start();

			} catch (Exception e) {
				// Any parse failure, such as a missing or wrongly typed bundle entry, reports
				// failure with no type extra.
				sendResultBroadcast(false, -1);
				String errCode = AppConfig.errorPrefix
						+ (AppConfig.errorBase + 2);
				ErrorReporter.getInstance().reportException(context,
						new ErrorInfo("System", errCode, null),
						null, e);
			}
			break;
		default:
			break;
		}
	}

	private void requestBookmarks() {
		NetworkState networkstate = NetworkState.getInstance();
		// With no network nothing is sent and no broadcast follows, so listeners hear nothing for
		// this round.
		if (networkstate.isNetworkAvailable()) {
			Bundle bundle = new Bundle();

			// Any earlier request is cancelled first, so only the newest presenter reports to the
			// handler.
			if (presenter != null) {
				presenter.cancel();
				presenter = null;
			}

			presenter = new NewBookmarkPresenter(context, handler);
			bundle.putInt("markType", 3);
			bundle.putBoolean("is_get_all", true);
			presenter.request(bundle);
		}
	}

	/**
	 * 同步结果发送广播
	 *
	 * @param isSuccess
	 *            同步操作是否成功，true成功，false失败。
	 * @param type
	 *            同步类型，为 -1 时不附带
	 */
	void sendResultBroadcast(boolean isSuccess, int type) {
		if (context != null) {
			Intent result = new Intent(
					"action_localbookmark_update_datacom.solraren.client");
			result.putExtra("result", isSuccess);
			if(type != -1){
				result.putExtra("type", type);
			}
			context.sendBroadcast(result);
		}
	}

	public void stop() {
		// Only SyncHandler checks this flag; later replies are dropped, but the request and any
		// merge thread already started keep running.
		stopped = true;
	}

	/**
	 * 释放资源。
	 */
	public void release() {
		// Cancels the pending request but leaves stopped unchanged.
		if (presenter != null) {
			presenter.cancel();
			presenter = null;
		}
	}
}
