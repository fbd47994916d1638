/*
 * Opens the reader that matches a tapped recently read row. It takes the row's BookInfo from the
 * owner's adapter, where RecentlyReadMoreView.buildItems stored the book id in coverUrl, the
 * chapter id in publishDate, the page number text in category, the book type in summary and the
 * author in status. After logging the entry through ErrorReporter, it branches on the type.
 * Comics, magazines and listening books each get their own activity. Every other type goes to a
 * text reader, or to BookFileHelper when there is no book id. Each reader intent carries the
 * owner's pageId and blockId.
 */
package com.obletec.bplusc.recentlyread;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.bookshelf.BookFileHelper;
import com.obletec.bplusc.bookshelf.BookTypeUtil;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.recentlyread.RecentReadHelper;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.ReaderIntentKeys;
import com.obletec.bplusc.view.BookInfo;

class BlockItemClickListener implements AdapterView.OnItemClickListener {
	final RecentlyReadMoreView owner;

	BlockItemClickListener(RecentlyReadMoreView owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int id, long position) {
		// The third parameter, named id, is the row position the list passes in, so it indexes the
		// adapter directly.
		BookInfo item = (BookInfo) owner.adapter.getItem(id);
		String contentId = item.coverUrl;
		String chapterId = item.publishDate;
		String chapterNumStr = item.category;
		// Marking the owner paused keeps a later loadRecentlyRead from showing the loading hint
		// while the reader is in front.
		owner.paused = true;
		// category holds String.valueOf of the stored page number, so "12" gives 12, while a null
		// page number arrives as "null", fails to parse and leaves chapterNum at 0.
		int chapterNum = 0;
		try {
			chapterNum = Integer.parseInt(chapterNumStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String contentName = item.title;
		String serviceUrl = AppConfig.serviceUrl + (AppConfig.serviceCode + 1);
		String reportMessage = "BookReader_sampleapp/ComicReader_sampleapp/MagazineReader_sampleapp/ListeningBookActivity entered: " + "mContentID="
				+ contentId + ", mchapterID=" + chapterId + ", mcontentName=" + contentName + ", mUpdateOrder=" + item.updateTime;
		ErrorReporter.getInstance().reportMessage(owner.mParent,
				new ErrorInfo("Service", serviceUrl, null), null, reportMessage);

		String bookType = item.summary;
		String author = item.status;
		// A missing type is treated as "1", which falls through to the last branch for ordinary
		// books.
		if (bookType == null) {
			bookType = "1";
		}
		if (bookType.equals("2") || bookType.equals("6")) {
			Intent intent = new Intent(owner.mParent, ComicReader.class);
			// REORDER_TO_FRONT brings an already running comic reader forward instead of stacking
			// a second one.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("CONTENT_ID_TAG", contentId);
			intent.putExtra("CHAPTER_ID_TAG", chapterId);
			intent.putExtra("CHAPTER_NUM_TAG", chapterNum);
			intent.putExtra("BOOKNAME_TAG", contentName);
			intent.putExtra("SMALL_LOGO_TAG", item.publisher);
			intent.putExtra("BIG_LOGO_TAG", item.isbn);
			intent.putExtra("RECENTLYREAD_FLAG", true);
			intent.putExtra("PAGE_ID_TAG", owner.pageId);
			intent.putExtra("BLOCK_ID_TAG", owner.blockId);
			intent.putExtra("AUTHOR_NAME_TAG", author);
			owner.mParent.startActivity(intent);
		}else if (bookType.equals("3")) {
			Intent intent = new Intent(owner.mParent, MagazineReader.class);
			intent.putExtra("CONTENT_ID_TAG", contentId);
			intent.putExtra("CHAPTER_ID_TAG", chapterId);
			intent.putExtra("CHAPTER_NUM_TAG", chapterNum);
			intent.putExtra("BOOKNAME_TAG", contentName);
			intent.putExtra("SMALL_LOGO_TAG", item.publisher);
			intent.putExtra("BIG_LOGO_TAG", item.isbn);
			intent.putExtra("RECENTLYREAD_FLAG", true);
			intent.putExtra("PAGE_ID_TAG", owner.pageId);
			intent.putExtra("BLOCK_ID_TAG", owner.blockId);
			intent.putExtra("AUTHOR_NAME_TAG", author);
			owner.mParent.startActivity(intent);
		}else if (bookType.equals("5")) {
		 	Intent intent = new Intent(owner.mParent, ListeningBookActivity.class);
		 	
		 	// Only listening books look up a description, and a null or empty result leaves
		 	// BOOK_DESC_TAG out of the intent.
		 	String bookDesc = RecentReadHelper.getBookDescription(owner.mParent, contentId, chapterId, bookType);
		 	if (bookDesc != null && !bookDesc.equals("")) {
		 		intent.putExtra("BOOK_DESC_TAG",
				 	bookDesc);
		 		}
		 	intent.putExtra("CONTENT_ID_TAG", contentId);
			intent.putExtra("CHAPTER_ID_TAG", chapterId);
			intent.putExtra("CHAPTER_NUM_TAG", chapterNum);
			intent.putExtra("BOOKNAME_TAG", contentName);
			intent.putExtra("SMALL_LOGO_TAG", item.publisher);
			intent.putExtra("BIG_LOGO_TAG", item.isbn);
			intent.putExtra("RECENTLYREAD_FLAG", true);
			intent.putExtra("PAGE_ID_TAG", owner.pageId);
			intent.putExtra("BLOCK_ID_TAG", owner.blockId);
			intent.putExtra("AUTHOR_NAME_TAG", author);
			owner.mParent.startActivity(intent);
		} else {

			// buildItems turns a null book id into "", so rows without an id fall to the local
			// file branch below.
			if (contentId != null && !contentId.equals("")) {
				// The download entry keyed by the content id picks the reader. A file path ending
				// in .txt opens LocalBookReader on that file, and anything else, including no
				// entry, opens BookReader.
				com.obletec.bplusc.book.model.BookInfo chapterInfo = owner.bookManager.getTaskByKey(contentId);
				Intent intent;
				if (chapterInfo != null && chapterInfo.filePath != null
						&& chapterInfo.filePath.endsWith(".txt")) { // .xxx.txt
					intent = new Intent(owner.mParent, LocalBookReader.class);
					intent.putExtra(LocalBookReader.fromKey, LocalBookReader.localFileImportKey);
					intent.putExtra(LocalBookReader.filePathKey, chapterInfo.filePath);
				}else{
					intent = new Intent(owner.mParent, BookReader.class);
				}
				intent.putExtra("CONTENT_ID_TAG", contentId);
				intent.putExtra("CHAPTER_ID_TAG", chapterId);
				intent.putExtra("CHAPTER_NUM_TAG", chapterNum);
				intent.putExtra("BOOKNAME_TAG", contentName);
				intent.putExtra("AUTHOR_NAME_TAG", author);
				intent.putExtra("SMALL_LOGO_TAG", item.publisher);
				intent.putExtra("BIG_LOGO_TAG", item.isbn);
				intent.putExtra("RECENTLYREAD_FLAG", true);
				intent.putExtra("PAGE_ID_TAG", owner.pageId);
				intent.putExtra("BLOCK_ID_TAG", owner.blockId);
				// The text "isPreSetBook=1" in extraInfo marks a preset book, whose name is then
				// also passed under the preset key.
				if (chapterInfo != null && chapterInfo.extraInfo != null && chapterInfo.extraInfo.contains("isPreSetBook=1")) {
					intent.putExtra("IS_PRESET", true);
					intent.putExtra(ReaderIntentKeys.presetBookNameKey, contentName);
				}
				owner.mParent.startActivity(intent);
			} else {
				// With no content id, the book is a local file and is opened with publisher used
				// as the file path.
				BookFileHelper bookFileHelper = new BookFileHelper(owner.mParent);
				com.obletec.bplusc.book.model.BookInfo bookInfo = new com.obletec.bplusc.book.model.BookInfo();
				bookInfo.filePath = item.publisher;
				bookInfo.chapterId = item.publishDate;

				bookInfo.chapterNum = chapterNum;

				// The type is derived from the same path through BookTypeUtil rather than taken
				// from summary.
				bookInfo.bookType = BookTypeUtil.getFileType(item.publisher);
				bookFileHelper.openBook(bookInfo);
			}
		}
	}
}
