/*
 * Wraps one laid-out page and its chapter data, and derives what the reader needs from them:
 * source offsets for bookmarks and notes, page numbers, end-of-chapter checks and drawing. With
 * chapter set, page numbers run across all of the chapter's documents by adding up each document's
 * screen pages. Without it, page numbers run within the page's own document. Most methods handle a
 * null pageEntry by giving 0, null or false. The selection view is created on first use and
 * dropped by release.
 */
package com.obletec.bplusc.reader.content;

import android.graphics.Canvas;

import com.neusoft.html.HtmlDocumentRsp;
import com.neusoft.html.HtmlSelectView;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.reader.book.BookmarkPosition;
import com.obletec.bplusc.reader.parser.model.PageItem;

/**
 * 阅读器显示的一页内容：排版引擎排出的页面（MebPageEntry）及其所在章节。
 * The page builders fill the public fields; offsets handed out are source offsets (those of the
 * chapter content), which notes, bookmarks and saved positions use.
 */
public class BookNoteContent {

    /** 本页排版结果，封面等非正文页为null */
    public MebPageEntry pageEntry;

    public String chapterId;

    public String chapterName;

    /** 本地书：章节的href（epub） */
    public String href;

    /** 本地书：章节在书中的起始位置 */
    public long chapterOffset;

    /** 本地书：章节目录项 */
    public PageItem currentChapter;

    public boolean hasNextChapter;

    public boolean hasPrevChapter;

    /** Online books: the page's chapter, whose documents (content pages) the page numbers run over. */
    public ChapterInfo2Rsp chapter;

    private HtmlSelectView selectView;

    public BookNoteContent(MebPageEntry pageEntry, String chapterId, String chapterName) {
        this.pageEntry = pageEntry;
        this.chapterId = chapterId;
        this.chapterName = chapterName;
    }

    public MebPageEntry getPageEntry() {
        return pageEntry;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getHref() {
        return href;
    }

    public long getChapterOffset() {
        return chapterOffset;
    }

    /** The laid-out document (content page) this page belongs to. */
    public HtmlDocumentRsp getPagination() {
        return pageEntry != null ? pageEntry.getDocument() : null;
    }

    public HtmlDocumentRsp getCurrentNote() {
        return getPagination();
    }

    public int getStartOffset() {
        // Both offsets go through transformOffset with true. The end is taken just past the page's
        // last character, so a page of 0 characters has equal start and end.
        return pageEntry != null ? pageEntry.transformOffset(pageEntry.getOffset(), true) : 0;
    }

    public int getEndOffset() {
        return pageEntry != null
                ? pageEntry.transformOffset(pageEntry.getOffset() + pageEntry.getContentLength(), true) : 0;
    }

    /** 本地书保存的阅读位置 */
    public int getOffset() {
        return getStartOffset();
    }

    /** Number of characters on the page. */
    public int getPageSize() {
        return pageEntry != null ? pageEntry.getContentLength() : 0;
    }

    /** 0 for a document's first page. */
    public int getPageIndex() {
        return pageEntry != null ? pageEntry.getIndex() : 0;
    }

    /** 1 for a chapter's first page (a document's for a local book). */
    public int getCurrentPage() {
        // The screen pages of every earlier document of the chapter are added. Example: page index
        // 2 in document 1, with document 0 of 5 pages, gives 3 + 5 = 8.
        int page = getPageIndex() + 1;
        for (int i = 0; chapter != null && i < getPagination().getPageIndex(); i++) {
            page += getPartPages(i);
        }
        return page;
    }

    public int getTotalPages() {
        // Without a chapter this is the document's own page count, or 0 with no entry. With a
        // chapter it is the sum of getPartPages over every document of the chapter.
        int total = chapter == null && getPagination() != null ? getPagination().getPageCount() : 0;
        for (int i = 0; chapter != null && i < chapter.getPageCount(); i++) {
            total += getPartPages(i);
        }
        return total;
    }

    /** Screen pages of the chapter's document index; one not laid out counts as this page's. */
    public int getPartPages(int index) {
        HtmlDocumentRsp document = chapter.hasPage(index) ? chapter.getPageInfo(index).getDocument() : null;
        // A document not yet laid out, or with 0 pages, counts as having as many pages as this
        // page's document. Page numbers and totals can therefore shift as more documents are laid
        // out.
        return document != null && document.getPageCount() > 0 ? document.getPageCount() : getPagination().getPageCount();
    }

    public boolean hasNextChapter() {
        return hasNextChapter;
    }

    public boolean hasPrevChapter() {
        return hasPrevChapter;
    }

    /** The page has been laid out. */
    public boolean isLoaded() {
        return pageEntry != null;
    }

    public boolean isEmptyPage() {
        return getPageSize() == 0;
    }

    /** Nothing to show: not laid out, or no characters. */
    public boolean isBlank() {
        return !isLoaded() || isEmptyPage();
    }

    public boolean isPageReady() {
        return !isBlank();
    }

    public boolean canAddBookmark() {
        return !isBlank();
    }

    public boolean isChapterEnd() {
        // True when the page number equals the total, so it follows the same counting as
        // getTotalPages.
        return pageEntry != null && getCurrentPage() == getTotalPages();
    }

    /** 章末页下方留有至少三分之一的空白时显示推荐 */
    public boolean hasRecommend() {
        // Example: a page height of 1800 with 600 blank gives 1800 >= 1800, so the recommendation
        // shows; with 599 blank it does not.
        return isChapterEnd() && pageEntry.getBlankHeight() * 3 >= pageEntry.getHeight();
    }

    public boolean containsResource(String localPath) {
        return pageEntry != null && pageEntry.containsResource(localPath);
    }

    /** The page's text selection, which takes the touches while a selection is made. */
    public HtmlSelectView getTouchHandler() {
        // Created once per page and kept until release; it stays null while the page has no entry.
        if (selectView == null && pageEntry != null) {
            selectView = new HtmlSelectView(pageEntry);
        }
        return selectView;
    }

    public HtmlSelectView getTouchView() {
        return getTouchHandler();
    }

    public BookmarkPosition getBookmark() {
        return new BookmarkPosition(getChapterId(), getStartOffset());
    }

    /** Draws the page onto a canvas already painted with the background. */
    public void draw(Canvas canvas) {
        if (pageEntry != null) {
            pageEntry.draw(canvas);
        }
    }

    /** Frees what the page holds for drawing. */
    public void recycle() {
        release();
    }

    public void release() {
        if (pageEntry != null) {
            // The entry's selection is set to -1, -1 together with dropping the selection view,
            // which getTouchHandler recreates on the next call.
            pageEntry.setSelection(-1, -1);
        }
        selectView = null;
    }
}
