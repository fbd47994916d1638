/*
 * Builds the bookshelf's entry list from stored data. reload rebuilds everything in a fixed order:
 * migration, clearing, top books, local books, download records, then folders. That order matters
 * because the download step reads the contentId map that the top-book step fills, and folder
 * grouping reads every loaded book list. getShelfEntries then joins an optional monthly entry,
 * folders and ungrouped books sorted newest first, up to three preset books not yet on the shelf,
 * and a trailing add entry. The other getters return new lists that combine the loaded groups,
 * sorted on request with BookItemComparator.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.text.TextUtils;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.bookshelf.preset.PresetBookStore;
import com.obletec.bplusc.bookshelf.folder.FolderBookItem;
import com.obletec.bplusc.bookshelf.monthly.MonthlyCache;
import com.obletec.bplusc.daoframework.FolderInfo;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.presenter.model.GetPreSetBooks;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BookShelfDataProvider {
	private final String tag = "BookShelfDataProvider";

	private Comparator itemComparator = new BookItemComparator(this);

	/**
	 * Size of getAllBooks at the last reload. It counts local, special, finished and downloading
	 * books but not top or preset books, and clearData sets it to zero.
	 */
	private int bookCount;
	private List topBooks;				// 推荐区item
	private List normalBooks;			// 普通区item
	private List specialBooks;			// 图书馆item
	private List finishedBooks;			// 下载完成item
	private List downloadingBooks;		// 正在下载item
	
	private List folders;
	/**
	 * Keyed by folder name, as loadFolders fills it and getFolderBooks reads it. A later folder
	 * with the same name replaces the earlier one here, while both stay in folders.
	 */
	private Map folderById;
	
	/**
	 * Books whose section is empty, filled by loadFolders in newest-first order.
	 */
	private List ungroupedItems;
	
	/**
	 * Maps contentId to a top-book item. loadTopBooks fills it and loadDownloadBooks reads it and
	 * then empties it; clearData does not touch it.
	 */
	private HashMap bookItemById;

	public static BookShelfDataProvider getInstance() {
		return BookShelfDataProviderHolder.instance;
	}

	BookShelfDataProvider() {
		topBooks = new ArrayList();
		normalBooks = new ArrayList();
		specialBooks = new ArrayList();
		finishedBooks = new ArrayList();
		downloadingBooks = new ArrayList();
		
		folders = new ArrayList();
		folderById = new HashMap();
		
		ungroupedItems = new ArrayList();
		
		bookItemById = new HashMap();
	}

	/**
	 * The order is fixed: the monthly entry if there is one, then the time-sorted folders and
	 * ungrouped books, then preset books, with the add entry last. getPresetBooks also deletes
	 * from the preset store any preset already on the shelf, so each call writes to that store.
	 */
	public List getShelfEntries() {
		List entries = new ArrayList();

		BookItemData monthlyItemData = createMonthlyEntry();
		if (monthlyItemData != null) {
			entries.add(monthlyItemData);
		}

		entries.addAll(getFoldersAndUngrouped());
		entries.addAll(getPresetBooks());
		entries.add(createAddEntry());
		return entries;
	}

	public void reload() {
		// Migration runs before the loads, so they read records after syncAll has run.
		runLegacyMigration();
		
		this.clearData();
		loadTopBooks();
		loadNormalBooks();
		loadDownloadBooks();
		loadFolders();
		
		// Counted only after every list, folders included, has been loaded.
		bookCount = getAllBooks(false).size();
	}
	
	/**
	 * Returns a new empty list when no folder has that name; otherwise it returns whatever that
	 * folder's getBooks gives.
	 */
	public List getFolderBooks(String folderName) {
		List books = new ArrayList();
		
		FolderBookItem bookItem = (FolderBookItem)folderById.get(folderName);
		if (bookItem != null) {
			books = bookItem.getBooks();
		}
		
		return books;
	}
	
	/**
	 * Top books are left out. With sort true, the combined list is ordered newest first.
	 */
	public List getAllBooks(boolean sort) {
		List books = new ArrayList();
		books.addAll(normalBooks);
		books.addAll(specialBooks);
		books.addAll(finishedBooks);
		books.addAll(downloadingBooks);
		
		if (sort) {
			Collections.sort(books, itemComparator);
		}
		
		return books;
	}
	
	/**
	 * Same as getAllBooks, except that books still downloading are also left out.
	 */
	public List getBookItems(boolean sort) {
		List bookItems = new ArrayList();
		bookItems.addAll(normalBooks);
		bookItems.addAll(specialBooks);
		bookItems.addAll(finishedBooks);
		
		if (sort) {
			Collections.sort(bookItems, itemComparator);
		}
		
		return bookItems;
	}
	
	/**
	 * Starts from the sorted local, special and finished books and appends each top book whose
	 * contentId matches none of them. Top books with a null contentId are logged and dropped. Only
	 * the first bookCount entries are scanned, so appended top books are never compared with each
	 * other. Example: shelf ids X, Y and top ids Y, Z give X, Y, Z.
	 */
	public List getDeduplicatedBooks() {
		// 将推荐区的可见书加入到列表中
		List allBooks = new ArrayList();
		allBooks.addAll(getBookItems(true));
		
		int bookCount = allBooks.size();
		int N = topBooks.size();
		for (int i = 0; i < N; i++) {
			BookShelfItem bookItem = (BookShelfItem)topBooks.get(i);
			BookInfo data = bookItem.bookInfo;

			// 检查重复
			if (null != data.contentId) {
				boolean dup = false;
				for (int j = 0; j < bookCount; j++) {
					BookShelfItem book = (BookShelfItem) allBooks.get(j);
					if (data.contentId.equals(book.bookInfo.contentId)) {
						dup = true;
						Logger.debug(tag,
								"data.contentID.equals(bookItem.book.contentID), data.contentName = "
										+ data.bookName);
						break;
					}
				}

				if (!dup) {
					allBooks.add(bookItem);
				}
			} else {
				Logger.debug(tag, "null == data.contentID, data.contentName = " + data.bookName);
			}
		}
		
		// Sorted again because the appended top books sit at the end.
		Collections.sort(allBooks, itemComparator);
		
		return allBooks;
	}
	
	public int getBookCount() {
		return this.bookCount;
	}

	public void clearData() {
		this.bookCount = 0;
		this.topBooks.clear();
		this.normalBooks.clear();
		this.specialBooks.clear();
		this.finishedBooks.clear();
		this.downloadingBooks.clear();
		this.folders.clear();
		this.folderById.clear();
		this.ungroupedItems.clear();
	}
	
	private void runLegacyMigration() {
		BookmarkMerger merger = new BookmarkMerger();
		merger.syncAll();
	}
	
	private void loadTopBooks() {
		List datas = BookShelfDao.getInstance().getBooks();
		
		int N = datas.size();
		for (int i = 0; i < N; i++) {
			BookInfo bookInfo = (BookInfo) datas.get(i);
			BookShelfItem bookItem = new BookShelfItem();
			// shelfType 1 marks top books. They are registered by contentId so that
			// loadDownloadBooks can copy their author, name and extra.
			bookItem.shelfType = 1;
			bookItem.bookInfo = bookInfo;
			topBooks.add(bookItem);
			bookItemById.put(bookInfo.contentId, bookItem);
		}
	}
	
	private void loadNormalBooks() {
		List datas = BookShelfDao.getInstance().loadLocalBooks();
		
		int N = datas.size();
		for (int i = 0; i < N; i++) {
			BookInfo bookInfo = (BookInfo) datas.get(i);
			BookShelfItem bookItem = new BookShelfItem();
			bookItem.shelfType = 2;
			bookItem.bookInfo = bookInfo;
			normalBooks.add(bookItem);
		}
	}
	
	private void loadDownloadBooks() {
		int type = AppConfig.getBookshelfType();
		List datas = BookShelfDao.getInstance().loadBookshelfItems(type);
		
		int N = datas.size();
		for (int i = 0; i < N; i++) {
			BookShelfItem bookItem = new BookShelfItem();
			
			BookInfo bookInfo = (BookInfo) datas.get(i);
			String bookId = bookInfo.contentId;
			// A download record whose contentId matches a top book takes that book's author,
			// bookName and extra.
			if (bookItemById.containsKey(bookId)) {
				BookShelfItem presetItem = (BookShelfItem) bookItemById.get(bookId);
				bookInfo.author = presetItem.bookInfo.author;
				bookInfo.bookName = presetItem.bookInfo.bookName;
				bookInfo.extra = presetItem.bookInfo.extra;
			}
			
			bookItem.bookInfo = bookInfo;
			
			// Special types go to specialBooks with shelfType 4. All others get shelfType 3 and
			// are split by state: DOWNLOAD_FINISH goes to finishedBooks, and any other state goes
			// to downloadingBooks.
			if (BookShelfDao.getInstance().isSpecialType(bookInfo.type)) {
				bookItem.shelfType = 4;
				specialBooks.add(bookItem);
			}
			else {
				bookItem.shelfType = 3;
				if (bookInfo.downloadState == DownloadState.DOWNLOAD_FINISH.ordinal()) {
					finishedBooks.add(bookItem);
				}
				else {
					downloadingBooks.add(bookItem);
				}
			}
		}
		
		// Emptied after use, so the map holds entries only during a reload.
		bookItemById.clear();
	}
	
	/**
	 * Folders are keyed by name, and a book's section is matched against that name. A book whose
	 * section names no loaded folder goes neither into a folder nor into the ungrouped list.
	 */
	private void loadFolders() {
		// 先加载所有的文件夹
		List records = BookShelfDao.getInstance().getRecords();
		
		int N = records.size();
		for (int i = 0; i < N; i++) {
			FolderInfo folderInfo = (FolderInfo) records.get(i);
			FolderBookItem bookItem = new FolderBookItem();
			bookItem.folderInfo = folderInfo;
			bookItem.itemType = 1;
			folders.add(bookItem);
			
			folderById.put(folderInfo.getName(), bookItem);
		}
		
		// The list is sorted first, so each folder receives its books in newest-first order.
		List allBooks = getAllBooks(true);
		
		// 然后将所有非这些文件夹中的书籍归于未分组的书籍
		N = allBooks.size();
		for (int i = 0; i < N; i++) {
			BookShelfItem bookItem = (BookShelfItem) allBooks.get(i);
			
			String fid = bookItem.bookInfo.section;
			if (!TextUtils.isEmpty(fid)) {
				FolderBookItem folderItem = (FolderBookItem) folderById.get(fid);
				if (folderItem != null) {
					folderItem.addItem(bookItem);
				}
			} else {
				ungroupedItems.add(bookItem);
			}
		}
		
		// Folders left with no books are deleted from the store by key and removed through the
		// iterator, which avoids a ConcurrentModificationException. folderById still maps their
		// names.
		Iterator iter = folders.iterator();
		while (iter.hasNext()) {
			FolderBookItem bookItem = (FolderBookItem) iter.next();
			
			if (bookItem.items.size() == 0) {
				BookShelfDao.getInstance().deleteRecordById(bookItem.folderInfo.getKey());
				iter.remove();
			}
		}
	}

	// 文件夹与未分组的书籍，按时间排序
	private List getFoldersAndUngrouped() {
		List result = new ArrayList();
		
		// Folders sort by creation time and books by last read time, merged into one newest-first
		// order.
		result.addAll(folders);
		result.addAll(ungroupedItems);
		
		Collections.sort(result, itemComparator);
		return result;
	}

	/**
	 * Returns an itemType 2 entry only when MonthlyCache holds at least one book. Otherwise it
	 * returns null, which getShelfEntries skips.
	 */
	private BookItemData createMonthlyEntry() {
		BookItemData bookItemData = null;

		MonthlyCache monthlyCache = MonthlyCache.getInstance();
		if (monthlyCache.getCount() > 0) {
			bookItemData = new BookItemData();
			bookItemData.itemType = 2;
		}

		return bookItemData;
	}

	private BookItemData createAddEntry() {
		BookItemData bookItemData = new BookItemData();
		bookItemData.itemType = 3;

		return bookItemData;
	}

	/**
	 * Walks the stored presets in order and checks each one's contentId against getAllBooks.
	 * Matches are queued for removal from the store and the rest for the shelf, and the walk stops
	 * once three are queued to add. Example: presets A, B, C, D, E with B on the shelf give add A,
	 * C, D and remove B; E is neither checked nor removed. A null or empty store returns an empty
	 * list.
	 */
	private List getPresetBooks() {

		List bookItems = new ArrayList();

		int presetBookThreshold = 3;

		// 检查"预置书"存储中是否有预置书
		Handler handler = null;
		ArrayList<GetPreSetBooks> preSetBooks = PresetBookStore.loadPresetBooks(DeviceInfo.getContext(), handler);
		if (null == preSetBooks || 0 == preSetBooks.size()) {
			return bookItems;
		}

		// 临时存储要加入、移出书架的预置书
		ArrayList<GetPreSetBooks> booksToAdd = new ArrayList<GetPreSetBooks>();
		ArrayList<GetPreSetBooks> booksToRemove = new ArrayList<GetPreSetBooks>();

		boolean isBookFound;

		boolean isFull = false;
		for (int i = 0; i < preSetBooks.size(); i++) {
			GetPreSetBooks tempBook = preSetBooks.get(i);
			isBookFound = false;

			// 添加预置书到书架前，用 contentID 比较该预置书是否在书架中
			List allBooks = getAllBooks(false);
			Iterator iter = allBooks.iterator();
			while (iter.hasNext()) {
				BookItemData itemData = (BookItemData) iter.next();

				if (itemData instanceof BookShelfItem) {
					BookShelfItem bookItem = (BookShelfItem) itemData;
					if (bookItem.bookInfo.contentId != null && bookItem.bookInfo.contentId.equals(tempBook.contentId)) {
						isBookFound = true;
						break;
					}
				}
			}

			if (isBookFound) {
				// 书架已存在该预置书，须从预置书存储中移出
				booksToRemove.add(tempBook);
			} else {
				// 经查找证明，书架无该预置书
				booksToAdd.add(tempBook);
			}

			if (booksToAdd.size() >= presetBookThreshold) {
				isFull = true;
			}
			if (isFull) {
				break;
			}
		}

		// 将书架中已存在的预置书从预置书存储移出
		PresetBookStore.removePresetBooks(DeviceInfo.getContext(), booksToRemove);

		// 将预置书加入书架
		for (GetPreSetBooks tempBook : booksToAdd) {
			BookShelfItem itemData = createPresetItem(tempBook);
			bookItems.add(itemData);
		}

		return bookItems;
	}

	/**
	 * Builds the BookInfo through DownloadContentController.buildContent from a map with
	 * chargeMode "0" and contentType "1", then sets the preset fields directly. itemType 0 with
	 * shelfType 6 marks the item as a preset book.
	 */
	private BookShelfItem createPresetItem(GetPreSetBooks tempBook) {
		BookShelfItem bookItem = new BookShelfItem();

		HashMap<String, String> coverMap = new HashMap<String, String>();
		coverMap.put("contentID", tempBook.contentId);
		coverMap.put("authorName", tempBook.authorName);
		coverMap.put("contentName", tempBook.contentName);
		coverMap.put("bigLogo", tempBook.bigLogo);
		coverMap.put("chargeMode", "0");
		coverMap.put("contentType", "1");
		coverMap.put("description", tempBook.description);

		BookInfo bookInfo = DownloadContentController.buildContent(coverMap, 1);
		bookInfo.bigLogo = tempBook.bigLogo;
		bookInfo.presetFlag = true;
		bookInfo.presetTitle = tempBook.title;
		bookInfo.author = tempBook.authorName;

		bookItem.bookInfo = bookInfo;
		bookItem.itemType = 0;
		bookItem.shelfType = 6;
		return bookItem;
	}
}
