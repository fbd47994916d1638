/*
 * Opens the book behind a tapped search result. It stores the tapped cover's screen position and
 * an open type on the popup's BookFileHelper, refreshes the BookInfo from the shelf on a repeat
 * tap, and then chooses how to open it: special book types, fascicle content on shelf type 3,
 * online books on shelf types 1 and 2, and downloaded files otherwise. Items whose visible flag is
 * false, such as the grid's padding blanks, are ignored.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.reader.ChapterDownloadCache;
import com.obletec.bplusc.reader.book.BookChapterCache;
import com.solraren.client.R;

import java.util.Iterator;
import java.util.List;

class SearchResultItemClickListener implements AdapterView.OnItemClickListener
{
	final LocalSearchBarPopup searchPopup;

	SearchResultItemClickListener(LocalSearchBarPopup searchPopup2)
	{
		this.searchPopup = searchPopup2;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// The item is read from gridAdapter even when the list is showing; both adapters were
		// built on the same results list.
		BookShelfItem entry = (BookShelfItem) searchPopup.gridAdapter.getItem(position);
		BookInfo checkedBook = entry.bookInfo;
		int[] startLoc = new int[2];
		// List rows report their own screen position; for grid cells the position is taken from
		// the second child of the cell's first child, which must be a FrameLayout.
		if ((view instanceof BookItemListModeLayout))
		{
			view.getLocationOnScreen(startLoc);
		}
		else
		{
			FrameLayout frameLayout = (FrameLayout) ((ViewGroup) view).getChildAt(0);
			View gridItem = frameLayout.getChildAt(1);
			gridItem.getLocationOnScreen(startLoc);
		}
		searchPopup.downloadManager.setCoverLocation(startLoc);
		searchPopup.downloadManager.setOpenType(3);
		BookInfo updatedBook = updateBookInfos(checkedBook);
		// Remembering the contentId lets a second tap on the same book pick up its current shelf
		// state in updateBookInfos.
		if (updatedBook.contentId != null)
		{
			searchPopup.lastKeyword = updatedBook.contentId;
		}
		if (updatedBook.visible)
		{
			if (BookShelfDao.getInstance().isSpecialType(updatedBook.type))
			{
				searchPopup.downloadManager.openSpecialBook(updatedBook);
			}
			else if ((updatedBook.contentType.equals("2") || updatedBook.contentType.equals("5") || updatedBook.contentType.equals("6")) && entry.shelfType == 3)
			{
				// putExtra()传递对象必须是Serializable类型
				Intent intent = new Intent(searchPopup.context, LocalSearchResultFascicleActivity.class);
				intent.putExtra("DownloadData", updatedBook);
				searchPopup.context.startActivity(intent);
			}
			else
			{
				// Shelf type 1 opens online when the network is up or the current chapter is in
				// BookChapterCache; otherwise it shows the network error toast.
				if (entry.shelfType == 1)
				{
					if (NetworkState.getInstance().isNetworkAvailable() || BookChapterCache.hasChapter(updatedBook.contentId, updatedBook.chapterId))
					{
						searchPopup.downloadManager.openOnlineBook(updatedBook);
					}
					else
					{
						Toast.makeText(searchPopup.context, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
					}
				}
				else if (entry.shelfType == 2)
				{
					// Shelf type 2 also opens when offline if the chapter is cached by
					// ChapterDownloadCache or BookChapterCache.
					if (NetworkState.getInstance().isNetworkAvailable())
					{
						searchPopup.downloadManager.openOnlineBook(updatedBook);
					}
					else if (ChapterDownloadCache.isChapterCached(updatedBook.contentType, updatedBook.contentId, updatedBook.chapterId) || BookChapterCache.hasChapter(updatedBook.contentId, updatedBook.chapterId))
					{
						searchPopup.downloadManager.openOnlineBook(updatedBook);
					}
					else
					{
						Toast.makeText(searchPopup.context, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					// Any other shelf type opens only when downloadState indexes DOWNLOAD_FINISH;
					// other states do nothing, and an index outside the enum's range throws
					// ArrayIndexOutOfBoundsException.
					if (DownloadState.values()[updatedBook.downloadState] == DownloadState.DOWNLOAD_FINISH)
					{
						// A .zip path is replaced by its resolved path and saved through
						// BookShelfDao before opening.
						if (updatedBook.filePath != null && updatedBook.filePath.endsWith(".zip"))
						{
							updatedBook.filePath = BookFileHelper.getUnzippedPath(updatedBook.filePath);
							BookShelfDao.getInstance().getBookStatus(updatedBook);
						}
						int result = searchPopup.downloadManager.openDownloadedBook(updatedBook);
						// A result of -1 from openDownloadedBook shows the file-lost toast.
						if (result == -1)
						{
							Toast.makeText(searchPopup.context, searchPopup.context.getString(R.string.download_complete_file_lost_alert_msg), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	}

	/**
	 * 方法：获取书架中最新的图书信息
	 */
	private BookInfo updateBookInfos(BookInfo checkedBook)
	{
		// Only on a repeat tap of the same contentId does it scan the shelf's deduplicated books,
		// mark the first match visible and return it; otherwise, or if there is no match, the
		// tapped BookInfo is returned unchanged.
		if ((searchPopup.lastKeyword != null) && (searchPopup.lastKeyword.equals(checkedBook.contentId)))
		{
			List myBooks = searchPopup.dataManager.getDeduplicatedBooks();
			Iterator i = myBooks.iterator();
			while (i.hasNext())
			{
				BookShelfItem item = (BookShelfItem) i.next();
				BookInfo b = item.bookInfo;
				if (checkedBook.contentId.equals(b.contentId))
				{
					b.visible = true;
					return b;
				}
			}
		}
		return checkedBook;
	}
}
