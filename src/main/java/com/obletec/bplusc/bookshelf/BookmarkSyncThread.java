/*
 * Runs the merge step of a bookmark sync off the handler's thread. BookmarkMerger applies the
 * entries first and then the extras, and the result is announced according to the manager's
 * syncType.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.bookshelf.recommend.RecBookTask;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.Logger;

import java.util.List;

class BookmarkSyncThread extends Thread {
	final List entries;

	final List extras;

	final BookmarkSyncManager manager;

	BookmarkSyncThread(BookmarkSyncManager bookmarksyncmanager, List list,
			List list1) {
		super();
		manager = bookmarksyncmanager;
		entries = list;
		extras = list1;
	}

	@Override
	public void run() {

		BookmarkMerger bookmarkMerger = new BookmarkMerger();

		// 处理阅读时间列表
		bookmarkMerger.mergeBooks(entries);

		// 处理书架请求列表
		bookmarkMerger.mergeBookmarks(extras);

		// syncType is read from the manager when merging ends, not when the thread started; any
		// value other than 2 or 3 ends the run with no broadcast.
		switch (manager.syncType) {
		case 2:
			Logger
					.debug("xr",
							"[LocalBookMarkSynchronizer] handleBookMark TYPE_LOCAL_SYNCHRONIZE");
			// 提示用户数据已更新
			manager.sendResultBroadcast(true, 2);
			break;
		case 3:
			Logger
					.debug("xr",
							"[LocalBookMarkSynchronizer] handleBookMark TYPE_BOTH_SYNCHRONIZE");
			// 需要刷新时通知书架，否则释放推荐信号量
			if (AppConfig.isUserChangedFlag()
					|| LocalMainActivity.getInstance().isNeedRefresh()) {
				manager.sendResultBroadcast(true, 3);
			} else {
				RecBookTask.releaseSignal();
			}
			break;
		default:
			break;
		}
		super.run();
	}

}
