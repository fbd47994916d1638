/*
 * Turns parsed chapter documents into screen pages for the online reader and tracks which page is
 * showing. createPage builds a page from chapter data, laying the document out on first use.
 * Paging then moves within that document through step and copy. Changes to the settings lay out
 * the shown document at once and set layoutChanged, so loadAdjacentPages lays out the chapter's
 * other documents once, later. currentPage and chapter are the shared state every method reads.
 */
package com.obletec.bplusc.reader.book;

import com.neusoft.html.HtmlDocumentRsp;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp_PageInfo;
import com.obletec.bplusc.reader.content.BookNoteContent;
import com.obletec.bplusc.request.PageRequester;

/**
 * Pages of the online reader. Each content page of a chapter (ChapterInfo2Rsp_PageInfo) is parsed
 * into a document, which the layout engine (HtmlViewer) cuts into screen pages; this class hands
 * those screen pages out as BookNoteContent and keeps track of the one on screen.
 */
class HtmlPageRenderer {

    /** The screen page on screen. */
    private BookNoteContent currentPage;

    /** Chapter of the page on screen. */
    private ChapterInfo2Rsp chapter;

    /** Set when the settings changed, so the chapter's other documents must be laid out again. */
    private boolean layoutChanged;

    /** Gives the document the chapter it belongs to. */
    void prepareDocument(String chapterId, String pageId, HtmlDocumentRsp document, boolean online,
            PageRequester requester) {
        // Only the chapter id is stored on the document; the other arguments are not used here.
        document.setChapterId(chapterId);
    }

    /** The first screen page of content page index. */
    BookNoteContent createPage(ChapterInfo2Rsp rsp, int index) {
        return createPage(rsp, index, 0);
    }

    /**
     * The screen page of content page index that holds the source offset, or its last screen page
     * when offset is -1; null while that content page is not parsed.
     */
    BookNoteContent createPage(ChapterInfo2Rsp rsp, int index, int offset) {
        ChapterInfo2Rsp_PageInfo pageInfo = rsp.getPageInfo(index);
        HtmlDocumentRsp document = pageInfo == null ? null : pageInfo.getDocument();
        if (document == null) {
            return null;
        }
        // A page count of zero means the document has not been laid out yet, so layout runs only
        // on first use.
        if (document.getPageCount() == 0) {
            HtmlViewer.getIntance().layout(document);
        }
        // For example, a document laid out into 5 screen pages gives page 4 when offset is -1.
        int page = offset < 0 ? document.getPageCount() - 1 : document.findPage(offset);
        BookNoteContent content = new BookNoteContent(document.getPage(page), rsp.getChapterId(),
                rsp.getChapterName());
        // The chapter links are copied onto each page so the page alone can tell whether turning
        // past its ends leads to another chapter.
        content.hasNextChapter = rsp.getNextChapterId() != null;
        content.hasPrevChapter = rsp.getPrevChapterId() != null;
        content.chapter = rsp;
        return content;
    }

    /** The page now on screen, and the chapter it belongs to. */
    void setCurrentPage(ChapterInfo2Rsp rsp, BookNoteContent page) {
        chapter = rsp;
        currentPage = page;
    }

    /** The page on screen, laid out again at the current settings. */
    BookNoteContent getCurrentPage() {
        // Every call lays the document out again, so a settings change shows up on the next read.
        reloadCurrentPage();
        return currentPage;
    }

    /** Screen page index of the document on screen, which becomes the page on screen. */
    BookNoteContent getPageAt(int index) {
        // getPagination returns the page's document, which the index is looked up in.
        if (currentPage == null || currentPage.getPagination() == null) {
            return null;
        }
        MebPageEntry entry = currentPage.getPagination().getPage(index);
        if (entry == null) {
            return null;
        }
        currentPage = copy(currentPage, entry);
        return currentPage;
    }

    /** The screen page after the one on screen, in the same document; it becomes the page on screen. */
    BookNoteContent getNextPageContent() {
        // The shown page changes only on success, so at the document's end the reader stays on the
        // last page.
        BookNoteContent page = getNextContent(currentPage);
        if (page != null) {
            currentPage = page;
        }
        return page;
    }

    /** The screen page before the one on screen, in the same document; it becomes the page on screen. */
    BookNoteContent getPrevPageContent() {
        // Moves by -1 through the same path as forward paging, returning null on the first page.
        BookNoteContent page = step(currentPage, -1);
        if (page != null) {
            currentPage = page;
        }
        return page;
    }

    /** The screen page after the given one in its document, or null at the document's end. */
    BookNoteContent getNextContent(BookNoteContent page) {
        return step(page, 1);
    }

    private BookNoteContent step(BookNoteContent page, int delta) {
        if (page == null || page.getPageEntry() == null) {
            return null;
        }
        // page.getPageIndex() + delta may fall outside the document; getPage then returns null and
        // so does this method.
        MebPageEntry entry = page.getPagination().getPage(page.getPageIndex() + delta);
        return entry == null ? null : copy(page, entry);
    }

    /**
     * A fresh BookNoteContent is made for each turn; the chapter flags and chapter reference carry
     * over unchanged.
     */
    private static BookNoteContent copy(BookNoteContent page, MebPageEntry entry) {
        BookNoteContent content = new BookNoteContent(entry, page.getChapterId(), page.getChapterName());
        content.hasNextChapter = page.hasNextChapter;
        content.hasPrevChapter = page.hasPrevChapter;
        content.chapter = page.chapter;
        return content;
    }

    /** Lays the document on screen out again and keeps the position read. */
    void reloadCurrentPage() {
        if (currentPage == null || currentPage.getPageEntry() == null) {
            return;
        }
        // The start offset in the source text survives layout, while screen page numbers do not.
        int position = currentPage.getStartOffset();
        HtmlDocumentRsp document = currentPage.getPagination();
        HtmlViewer.getIntance().layout(document);
        // For example, if the shown page started at offset 1200 and a bigger font pushes that text
        // onto screen page 6, the page shown becomes page 6.
        currentPage = copy(currentPage, document.getPage(document.findPage(position)));
    }

    /** After a change of settings, lays out again the chapter's other parsed documents. */
    void loadAdjacentPages() {
        // Runs at most once per change: without a pending change, or without a chapter, there is
        // nothing to redo.
        if (!layoutChanged || chapter == null) {
            return;
        }
        HtmlDocumentRsp shown = currentPage != null ? currentPage.getPagination() : null;
        for (Object page : chapter.pageList) {
            HtmlDocumentRsp document = ((ChapterInfo2Rsp_PageInfo) page).getDocument();
            // The shown document was already laid out by reloadCurrentPage, and unparsed pages
            // have no document.
            if (document != null && document != shown) {
                HtmlViewer.getIntance().layout(document);
            }
        }
        // Cleared after the pass so later calls cost nothing until the next resetLayout.
        layoutChanged = false;
    }

    /** The font size changed: the page on screen is laid out again, the others on demand. */
    void resetLayout() {
        // The flag is set before the reload so the other documents are picked up by
        // loadAdjacentPages.
        layoutChanged = true;
        reloadCurrentPage();
    }

    void applyDayTheme() {
        // The saved theme index goes through the same fallback as any other index.
        applyTheme(AppConfig.getThemeIndex());
    }

    void applyNightTheme() {
        // Night uses the fixed palette index 5 instead of the saved theme.
        applyTheme(5);
    }

    private void applyTheme(int theme) {
        // An index that ThemeUtil rejects falls back to palette 0, so textColors is never read out
        // of range.
        HtmlViewer.getIntance().setTextColor(ThemePalettes.textColors[ThemeUtil.isValidTheme(theme) ? theme : 0]);
    }

    void applyScrollMode() {
        // Switching between scroll and page mode needs the same full re-layout as a font change.
        resetLayout();
    }

    void applyPageMode() {
        resetLayout();
    }

    /** Forgets the page on screen (a cover page is shown instead). */
    void reset() {
        // With no page, paging and reload calls return null or do nothing until setCurrentPage is
        // called again.
        currentPage = null;
        chapter = null;
    }

    void release() {
        reset();
    }
}
