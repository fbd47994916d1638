/*
 * Reconciles bookmarks from the server with the local stores, then pushes bookmark data into local
 * download records. mergeBooks and mergeBookmarks each pair local and server entries by content id
 * and keep the newer side, allowing a one-minute tolerance. They append server-only entries, cap
 * the result by newest update time and replace the whole local store. syncAll runs
 * pushShelfBookmarks before pushBookRecords; the first deletes shelf bookmarks that match a
 * finished download, so the second only updates shelf bookmarks that survive. The two comparators
 * order entries by last update time, newest first.
 */
package com.obletec.bplusc.bookshelf;

import android.text.TextUtils;

import com.obletec.bplusc.book.DownloadStore;
import com.obletec.bplusc.book.ShelfBookmarkManager;
import com.obletec.bplusc.book.SystemBookmarkManager;
import com.obletec.bplusc.bookshelf.tracklog.SystemBookmarkTrackLogTask;
import com.obletec.bplusc.daoframework.DownloadInfo;
import com.obletec.bplusc.daoframework.ShelfBookmark;
import com.obletec.bplusc.daoframework.SystemBookmark;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.ServerConfig;
import com.obletec.bplusc.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 服务器端与客户端书签合并处理器
 * 
 * 
 */
public class BookmarkMerger {
	/**
	 * DEBUG TAG
	 */
	private final String tag = "MergeBookmark";

	/**
	 * 系统书签按时间倒序的比较器
	 */
	private Comparator bookComparator = new BookTimeComparator(this);
	/**
	 * 书架书签按时间倒序的比较器
	 */
	private Comparator bookmarkComparator = new BookmarkTimeComparator(this);

	/**
	 * 将书签信息合并到本地下载记录
	 */
	public void syncAll() {
		// Order matters: shelf bookmarks matched to a finished download are deleted here before
		// pushBookRecords looks them up by key.
		pushShelfBookmarks();
		pushBookRecords();
	}

	/**
	 * 合并服务器端与本地的系统书签
	 * 
	 * @param serverList
	 *            服务器端书签列表
	 */
	@SuppressWarnings("unchecked")
	public void mergeBooks(List serverList) {
		List mergedBooks = new ArrayList();
		List localList = SystemBookmarkManager.getInstance().queryRecent();
		// The track-log task receives the local list as it was read, before any merging.
		SystemBookmarkTrackLogTask bookTrackLogTask = new SystemBookmarkTrackLogTask(localList);
		bookTrackLogTask.execute(ServerConfig.serverHost + (ServerConfig.serverPort + 5));
		// With a null serverList nothing is merged, mergedBooks stays empty and replaceAll below
		// receives an empty list.
		if (null != serverList) {
			int localSize = localList.size();
			int serverSize = serverList.size();

			for (int i = 0; i < localSize; i++) {
				SystemBookmark localBook = (SystemBookmark) localList.get(i);
				String bookId = localBook.getContentId();
				SystemBookmark serverBook = null;
				// A local entry with an empty content id is never paired and is kept as it is.
				if (!TextUtils.isEmpty(bookId)) {
					for (int j = 0; j < serverSize; j++) {
						SystemBookmark tempServerBook = (SystemBookmark) serverList.get(j);
						String serverBookId = tempServerBook.getContentId();
						if (bookId.equals(serverBookId)) {
							serverBook = tempServerBook;
							// Removing the match from the caller's serverList and shrinking
							// serverSize pairs each server entry with at most one local entry.
							// Only unmatched entries are left for the loop after this one; a
							// second server entry with the same id stays there and is appended
							// too.
							serverList.remove(j);
							serverSize = serverSize - 1;
							break;
						}
					}
				}
				if (null == serverBook) {
					/* 本地有服务器端没有的书 */
					mergedBooks.add(localBook);
				} else {
					Long localLastUpdate = localBook.getLastUpdateTime();
					Long serverLastUpdate = serverBook.getLastUpdateTime();
					// Both times are unboxed, so a null on either side throws. Example: local
					// 1,000,000 and server 1,090,000 give 90,000 ms, which is over 60,000, so the
					// server copy wins; a gap of 30,000 ms or a newer local copy keeps the local
					// entry.
					long intervalMillis = serverLastUpdate - localLastUpdate;
					if (intervalMillis > 60 * 1000) {
						// The winning server copy keeps the local source id and state, so those
						// fields are never taken from the server.
						serverBook.setSourceId(localBook.getSourceId());
						serverBook.setLocalState(localBook.getLocalState());
						mergedBooks.add(serverBook);
					} else {
						// The local copy takes the server mark, and takes the tag, remark and save
						// path only where its own are empty.
						localBook.setMark(serverBook.getMark());
						if (TextUtils.isEmpty(localBook.getTag())) {
							localBook.setTag(serverBook.getTag());
						}
						if (TextUtils.isEmpty(localBook.getRemark())) {
							localBook.setRemark(serverBook.getRemark());
						}
						if (TextUtils.isEmpty(localBook.getSavePath())) {
							localBook.setSavePath(serverBook.getSavePath());
						}
						mergedBooks.add(localBook);
					}
				}
			}
			// 服务器端有，本地没有的书加入列表更新回本地数据库
			for (int j = 0; j < serverSize; j++) {
				SystemBookmark serverBook = (SystemBookmark) serverList.get(j);
				mergedBooks.add(serverBook);
			}
		}

		// 截取前30个
		if (mergedBooks.size() > 30) {
			// If the sort throws, the exception is printed and the first 30 entries are kept in
			// unsorted order; otherwise they are the 30 most recently updated.
			try {
				System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
				Collections.sort(mergedBooks, bookComparator);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// subList is a view backed by mergedBooks, and replaceAll receives that view.
			mergedBooks = mergedBooks.subList(0, 30);
		}

		SystemBookmarkManager.getInstance().replaceAll(mergedBooks);
	}

	/**
	 * 合并服务器端与本地的书架书签
	 * 
	 * @param serverList
	 *            服务器端书签列表
	 */
	@SuppressWarnings("unchecked")
	public void mergeBookmarks(List serverList) {
		// Uses the same pairing rules as mergeBooks, with two differences: a winning server copy
		// also keeps the local data and extra fields, and a winning local copy also takes the
		// server sync state. The cap is 100 instead of 30.
		List mergedBooks = new ArrayList();
		List localList = ShelfBookmarkManager.getInstance().queryRecent();
		if (null != serverList) {
			int localSize = localList.size();
			int serverSize = serverList.size();

			for (int i = 0; i < localSize; i++) {
				ShelfBookmark localBook = (ShelfBookmark) localList.get(i);
				String bookId = localBook.getContentId();
				ShelfBookmark serverBook = null;
				if (!TextUtils.isEmpty(bookId)) {
					for (int j = 0; j < serverSize; j++) {
						ShelfBookmark tempServerBook = (ShelfBookmark) serverList.get(j);
						String serverBookId = tempServerBook.getContentId();
						if (bookId.equals(serverBookId)) {
							serverBook = tempServerBook;
							serverList.remove(j);
							serverSize = serverSize - 1;
							break;
						}
					}
				}
				if (null == serverBook) {
					/* 本地有服务器端没有的书 */
					mergedBooks.add(localBook);
				} else {
					Long localLastUpdate = localBook.getLastUpdateTime();
					Long serverLastUpdate = serverBook.getLastUpdateTime();
					long intervalMillis = serverLastUpdate - localLastUpdate;
					if (intervalMillis > 60 * 1000) {
						serverBook.setSourceId(localBook.getSourceId());
						serverBook.setLocalState(localBook.getLocalState());
						serverBook.setLocalData(localBook.getLocalData());
						serverBook.setLocalExtra(localBook.getLocalExtra());
						mergedBooks.add(serverBook);
					} else {
						localBook.setMark(serverBook.getMark());
						localBook.setSyncState(serverBook.getSyncState());
						if (TextUtils.isEmpty(localBook.getTag())) {
							localBook.setTag(serverBook.getTag());
						}
						if (TextUtils.isEmpty(localBook.getRemark())) {
							localBook.setRemark(serverBook.getRemark());
						}
						if (TextUtils.isEmpty(localBook.getSavePath())) {
							localBook.setSavePath(serverBook.getSavePath());
						}
						mergedBooks.add(localBook);
					}
				}
			}
			// 服务器端有，本地没有的书加入列表更新回本地数据库
			for (int j = 0; j < serverSize; j++) {
				ShelfBookmark serverBook = (ShelfBookmark) serverList.get(j);
				mergedBooks.add(serverBook);
			}
		}

		// 只取最后阅读的100条
		if (mergedBooks.size() > 100) {
			try {
				System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
				Collections.sort(mergedBooks, bookmarkComparator);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mergedBooks = mergedBooks.subList(0, 100);
		}

		ShelfBookmarkManager.getInstance().replaceAll(mergedBooks);
	}

	/**
	 * 将书架书签信息写入对应的下载记录
	 */
	private void pushShelfBookmarks() {
		List shelfList = new ArrayList();
		List list = ShelfBookmarkManager.getInstance().queryRecent();
		int size = list.size();
		Logger.debug(tag, "shelf bookmark list size: " + size);
		for (int i = 0; i < size; i++) {
			ShelfBookmark bookmark = (ShelfBookmark) list.get(i);
			String bookmarkId = bookmark.getContentId();
			String bookmarkQuality = bookmark.getQuality();
			// Only records whose code equals the DOWNLOAD_FINISH ordinal as a string are matched.
			String downloadFinish = String.valueOf(DownloadState.DOWNLOAD_FINISH.ordinal());
			DownloadInfo downloadBook = null;
			// Special content types are matched by id alone; other types must also match the
			// bookmark's quality.
			if (BookShelfDao.getInstance().isSpecialType(bookmark.getContentType())) {
				/* 特殊类型书籍仅按照id搜索 */
				downloadBook = DownloadStore.getInstance().findByPathAndCode(bookmarkId,
						downloadFinish);
			} else {
				downloadBook = DownloadStore.getInstance().findByPathFieldCode(bookmarkId,
						bookmarkQuality, downloadFinish);
			}
			if (null != downloadBook) {
				String tag = bookmark.getTag();
				// An empty tag leaves the record's own tag; the record is queued for the batch update
				// at the end either way.
				if (!TextUtils.isEmpty(tag)) {
					downloadBook.setTag(tag);
				}
				shelfList.add(downloadBook);
				// The record's description takes the bookmark's quality, and its locked field
				// takes the bookmark's mark.
				downloadBook.setDescription(bookmarkQuality);
				downloadBook.setSourceId(bookmark.getSourceId());
				downloadBook.setLanguage(bookmark.getLanguage());
				downloadBook.setTotalSize(bookmark.getTotalSize());
				downloadBook.setLocked(bookmark.getMark());
				// Once a finished download is found, the shelf bookmark is deleted.
				ShelfBookmarkManager.getInstance().deleteByKey(bookmarkId);
			} else {
				// Without a finished match, a non-special bookmark is still deleted when any
				// download record exists at that path; special types keep their bookmark.
				if (!BookShelfDao.getInstance().isSpecialType(bookmark.getContentType())
						&& DownloadStore.getInstance().existsByPath(bookmarkId)) {
					ShelfBookmarkManager.getInstance().deleteByKey(bookmarkId);
				}
			}
		}
		// All matched records are written in one batch after the loop.
		DownloadStore.getInstance().updateAll(shelfList);
	}

	/**
	 * 用系统书签更新下载记录与书架书签
	 */
	private void pushBookRecords() {
		// temp collects shelf bookmarks and tempList collects download records; both are written
		// in batches after the loop.
		List temp = new ArrayList();
		List tempList = new ArrayList();
		List histList = SystemBookmarkManager.getInstance().queryRecent();
		int size = histList.size();
		for (int i = 0; i < size; i++) {
			SystemBookmark history = (SystemBookmark) histList.get(i);
			String bookId = history.getContentId();

			String bookQuality = history.getQuality();

			String downloadFinish = String.valueOf(DownloadState.DOWNLOAD_FINISH.ordinal());

			String bookLanguage = history.getLanguage();
			Long bookSize = history.getTotalSize();
			// The record's count field and the shelf bookmark's update time both receive this
			// bookmark's last update time.
			Long bookCount = history.getLastUpdateTime();
			String srcId = history.getSourceId();
			String mark = history.getMark();
			String savePath = history.getSavePath();
			String tag = StringUtil.toSafeString(history.getRemark());

			DownloadInfo downloadBook = null;

			if (BookShelfDao.getInstance().isSpecialType(history.getContentType())) {
				/* 特殊类型书籍仅按照id搜索 */
				downloadBook = DownloadStore.getInstance().findByPathAndCode(bookId, downloadFinish);
			} else {
				// Non-special types use findByPathFieldState here, unlike findByPathFieldCode in
				// pushShelfBookmarks.
				downloadBook = DownloadStore.getInstance().findByPathFieldState(bookId,
						bookQuality, downloadFinish);
			}

			if (null != downloadBook) {
				downloadBook.setDescription(bookQuality);
				downloadBook.setLanguage(bookLanguage);
				downloadBook.setTotalSize(bookSize);
				downloadBook.setCount(bookCount);
				downloadBook.setSourceId(srcId);
				downloadBook.setLocked(mark);
				// The record's quality takes the save path only when it is empty, while its
				// description always takes the bookmark quality.
				if (TextUtils.isEmpty(downloadBook.getQuality())) {
					downloadBook.setQuality(savePath);
				}
				tempList.add(downloadBook);
			}

			// The shelf bookmark is looked up whether or not a download record matched. Its remark
			// takes the system bookmark's remark after StringUtil.toSafeString, and the save path
			// fills only an empty one.
			ShelfBookmark book = ShelfBookmarkManager.getInstance().findByKey(bookId);
			if (null != book) {
				book.setQuality(bookQuality);
				book.setLanguage(bookLanguage);
				book.setTotalSize(bookSize);
				book.setLastUpdateTime(bookCount);
				book.setSourceId(srcId);
				book.setMark(mark);
				book.setRemark(tag);
				if (TextUtils.isEmpty(book.getSavePath())) {
					book.setSavePath(savePath);
				}
				temp.add(book);
			}
		}
		DownloadStore.getInstance().updateAll(tempList);
		ShelfBookmarkManager.getInstance().updateAll(temp);
	}
}
