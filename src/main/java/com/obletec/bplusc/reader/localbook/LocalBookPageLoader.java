/*
 * Opens a local book and pages through it one chapter at a time. open picks the format, queues
 * message 0 and starts a worker thread that builds the parser. loadFirstPage, called once parsing
 * has ended, publishes the chapters and opens the starting page. After that, every move loads at
 * most one chapter into the HtmlViewer as document, tracks chapterIndex and pageIndex, and wraps
 * each page through page(). The worker reports back only through handler messages, apart from
 * setting parser.
 */
package com.obletec.bplusc.reader.localbook;

import android.content.Context;
import android.os.Handler;

import com.neusoft.html.HtmlDocumentRsp;
import com.neusoft.html.HtmlViewer;
import com.obletec.bplusc.reader.content.BookNoteContent;
import com.obletec.bplusc.reader.parser.BookParser;
import com.obletec.bplusc.reader.parser.epub.EpubParser;
import com.obletec.bplusc.reader.parser.model.PageItem;
import com.obletec.bplusc.reader.parser.txt.TxtParser;
import com.obletec.bplusc.reader.parser.umd.UmdParser;
import com.obletec.bplusc.reader.parser.util.BookFileUtil;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens a local book (txt, umd, epub) and pages through it. The file is parsed on a worker
 * thread; the steps are reported through ChapterParseHandler to the load listener (0 started, 3
 * and 4 chapters being parsed and parsed, 1 first page ready, anything else failed). A chapter is
 * laid out by the HtmlViewer, which reads it through an HtmlChapterObserver; the pages come back
 * as BookNoteContent. Offsets are the parser's book offsets.
 */
public class LocalBookPageLoader {

    /** The reader; null once released, which makes late parse messages be dropped. */
    LocalBookReader owner;

    /**
     * Same object as owner, kept as a Context; unlike owner it is not cleared by release.
     */
    Context context;

    ReaderMessageListener parseListener;

    BookParser parser;

    /** True once the chapters are known; until then a chapter is read without an end. */
    boolean parseComplete;

    /** True once the first page has been loaded. */
    boolean loaded;

    /**
     * Empty until onParseFinished copies the parser's list; every index into it comes through
     * chapterIndex.
     */
    List<PageItem> chapters = new ArrayList<PageItem>();

    /** "txt", "umd" or "epub". */
    String format;

    /** Where the observer reads next. */
    int readOffset;

    private HtmlViewer viewer;

    private Handler handler;

    private PageItem startEntry;

    private int startOffsetInChapter;

    /**
     * -1 until a chapter is loaded; while document is null, the paging methods return before
     * reading it.
     */
    private int chapterIndex = -1;

    /**
     * The laid-out current chapter. It is null before the first page and after release, and then
     * every paging call returns current unchanged.
     */
    private HtmlDocumentRsp document;

    /**
     * Index into document's pages, set by page() and restored by peekNextPage.
     */
    private int pageIndex;

    /**
     * Last page handed out; the paging methods return it unchanged whenever they cannot move.
     */
    private BookNoteContent current;

    public LocalBookPageLoader(HtmlViewer viewer, LocalBookReader owner) {
        this.viewer = viewer;
        this.owner = owner;
        // context is the owner itself, so a LocalBookReader is always a Context.
        this.context = owner;
    }

    public void setLoadListener(ReaderMessageListener listener) {
        this.parseListener = listener;
    }

    /**
     * Starts parsing the file. The first page opens at the chapter of entry (its href, else its
     * chapterOffset) and, when the entry is a chapter start, offsetInChapter into it.
     */
    public void open(String filePath, PageItem entry, int offsetInChapter) {
        final File file = new File(filePath);
        this.startEntry = entry;
        this.startOffsetInChapter = offsetInChapter;
        this.format = BookFileUtil.getFileType(file);
        // The Handler binds to the thread that calls open, which must have a Looper; messages from
        // the worker are handled there.
        this.handler = new ChapterParseHandler(this);
        // Queued before the worker starts, so message 0 always precedes any message the parse
        // sends.
        handler.sendEmptyMessage(0);
        new Thread(new Runnable() {
            public void run() {
                parse(file);
            }
        }, "LocalBookParser").start();
    }

    private void parse(File file) {
        BookParser bookParser;
        // Format is compared without case; anything other than epub or umd, null included, is
        // parsed as plain text.
        if ("epub".equalsIgnoreCase(format)) {
            bookParser = new EpubParser(file);
        } else if ("umd".equalsIgnoreCase(format)) {
            bookParser = new UmdParser(file);
        } else {
            bookParser = new TxtParser(file);
            // chapters of plain text are found by scanning it
            handler.sendEmptyMessage(3);
        }
        try {
            bookParser.parse();
        } catch (Exception e) {
            Logger.error("LocalBookPageLoader", "cannot parse " + file, e);
            // On failure parser is left as it was and message 2 is the last message sent; message
            // 1 never follows.
            handler.sendEmptyMessage(2);
            return;
        }
        // Assigned only after parse() succeeds and before message 1 is queued, so whoever handles
        // message 1 finds it set.
        parser = bookParser;
        if (bookParser instanceof TxtParser) {
            handler.sendEmptyMessage(4);
        }
        handler.sendEmptyMessage(1);
    }

    /**
     * Publishes the parsed chapters.
     */
    void onParseFinished() {
        // Without a parser nothing is copied and chapters stays empty.
        if (parser != null) {
            chapters = parser.getChapters();
        }
    }

    /**
     * Opens the page the book was asked to open at.
     */
    void loadFirstPage() {
        // parseComplete ensures the chapters are copied only once, even if this runs again.
        if (!parseComplete) {
            parseComplete = true;
            onParseFinished();
        }
        PageItem chapter = null;
        long target = 0;
        // An empty href counts as missing.
        if (startEntry != null && startEntry.href != null && startEntry.href.length() > 0) {
            chapter = findByHref(startEntry.href);
        }
        if (chapter != null) {
            target = chapter.startOffset;
        } else {
            // Without an href match, the entry's chapterOffset becomes the target and the chapter
            // is the one containing it; with no entry the target is 0.
            target = startEntry == null ? 0 : startEntry.chapterOffset;
            chapter = parser.findChapter(target);
        }
        // The in-chapter offset is added only when the target lies at or before the chapter's
        // start. Example: chapter start 1000, entry offset 1000 and offsetInChapter 250 give 1250,
        // while an entry offset of 1100 is kept as is.
        if (chapter != null && startOffsetInChapter > 0 && target <= chapter.startOffset) {
            target = chapter.startOffset + startOffsetInChapter;
        }
        // indexOf gives -1 for a chapter not in the list, and max turns that into the first
        // chapter.
        current = openAt(Math.max(0, chapters.indexOf(chapter)), target);
        loaded = true;
    }

    public List<PageItem> getCatalog() {
        return chapters;
    }

    public BookNoteContent nextPage() {
        if (document == null) {
            return current;
        }
        // Moves one page within the chapter; at its end it loads the next chapter's first page,
        // and at the book's end it returns current again.
        if (pageIndex + 1 < document.getPageCount()) {
            current = page(pageIndex + 1);
        } else if (chapterIndex + 1 < chapters.size()) {
            loadChapter(chapterIndex + 1);
            current = page(0);
        }
        return current;
    }

    public BookNoteContent previousPage() {
        if (document == null) {
            return current;
        }
        if (pageIndex > 0) {
            current = page(pageIndex - 1);
        } else if (chapterIndex > 0) {
            loadChapter(chapterIndex - 1);
            // Stepping back into the previous chapter lands on its last page, not its first.
            current = page(document.getPageCount() - 1);
        }
        return current;
    }

    public BookNoteContent nextChapter() {
        if (document != null && chapterIndex + 1 < chapters.size()) {
            loadChapter(chapterIndex + 1);
            current = page(0);
        }
        return current;
    }

    public BookNoteContent previousChapter() {
        if (document != null && chapterIndex > 0) {
            loadChapter(chapterIndex - 1);
            current = page(0);
        }
        return current;
    }

    /**
     * The page after the current one in the same chapter, without moving to it; null at the
     * chapter's end.
     */
    public BookNoteContent peekNextPage() {
        if (document == null || pageIndex + 1 >= document.getPageCount()) {
            return null;
        }
        // page() overwrites pageIndex, so it is saved and put back, and the result is not stored
        // in current: the reader stays where it was.
        int index = pageIndex;
        BookNoteContent next = page(index + 1);
        pageIndex = index;
        return next;
    }

    public boolean isFirstPage() {
        // With nothing loaded, the book counts as both at its first and its last page.
        return document == null || (chapterIndex <= 0 && pageIndex == 0);
    }

    public boolean isLastPage() {
        return document == null || (chapterIndex >= chapters.size() - 1 && pageIndex >= document.getPageCount() - 1);
    }

    /**
     * Reads the chapter again and lays it out at the current settings, keeping the position.
     */
    public BookNoteContent reload() {
        if (document == null) {
            return current;
        }
        // Reads the chapter again through the viewer, then finds the page holding the old page's
        // offset.
        current = openAt(chapterIndex, current.getOffset());
        return current;
    }

    /**
     * Lays the chapter out again at the current settings without reading it again.
     */
    public BookNoteContent relayout() {
        if (document == null) {
            return current;
        }
        int offset = current.getOffset();
        // The same document is laid out anew, and the page is found again by offset because page
        // breaks move when the settings change.
        viewer.layout(document);
        current = page(document.findPage(offset));
        return current;
    }

    /**
     * Opens the page that shows the book offset.
     */
    public BookNoteContent jumpToOffset(int offset, boolean show) {
        if (parser == null) {
            return current;
        }
        PageItem chapter = parser.findChapter(offset);
        // A chapter not in the list gives index -1, and openAt then leaves current as it was.
        current = openAt(chapters.indexOf(chapter), offset);
        return current;
    }

    /**
     * Opens the page at percent (0 to 100) of the current chapter, as the progress bar shows it.
     */
    public BookNoteContent jumpToPosition(int percent) {
        if (document == null) {
            return current;
        }
        int count = document.getPageCount();
        // Example: 50 percent of 10 pages gives round(5.0) - 1 = 4, the fifth page. 0 percent
        // gives -1 and 100 gives 9, both kept within 0 to count - 1 by the clamp below.
        int index = (int) Math.round(percent * count / 100.0) - 1;
        current = page(Math.max(0, Math.min(count - 1, index)));
        return current;
    }

    /**
     * Opens the chapter of a table of contents entry (by href, else by chapterOffset) at its start.
     */
    public BookNoteContent openChapter(PageItem entry, boolean fromStart) {
        if (parser == null || entry == null) {
            return current;
        }
        // A non-empty href is matched first; only when that finds nothing is the chapter looked up
        // by offset.
        PageItem chapter = entry.href != null && entry.href.length() > 0 ? findByHref(entry.href) : null;
        if (chapter == null) {
            chapter = parser.findChapter(entry.chapterOffset);
        }
        // The chapter opens at its startOffset, that is, at its first page.
        current = openAt(chapters.indexOf(chapter), chapter.startOffset);
        return current;
    }

    public void release() {
        owner = null;
        parseListener = null;
        if (handler != null) {
            // Drops every queued message and runnable of this handler, so no parse message queued
            // before release is handled.
            handler.removeCallbacksAndMessages(null);
        }
        if (parser != null) {
            parser.release();
            parser = null;
        }
        // Detached so the viewer no longer reads through an observer of this loader.
        viewer.setObserver(null);
        document = null;
        current = null;
    }

    /**
     * A picture of the book's cover copied to the cache, or null when the book has none.
     */
    public static String getCoverPath(String filePath) {
        File file = new File(filePath);
        String type = BookFileUtil.getFileType(file);
        // The name comes from the path's hash, so one path always maps to the same cache file and
        // a later call overwrites it.
        File cover = new File(DeviceInfo.getContext().getCacheDir(), "localbook_cover_" + Math.abs(filePath.hashCode()));
        try {
            if ("epub".equals(type)) {
                EpubParser epub = new EpubParser(file);
                epub.parse();
                String path = epub.getCoverPath();
                // The cover is extracted only when the EPUB names one; a failed extract also
                // yields null.
                return path != null && epub.extract(path, cover) ? cover.getAbsolutePath() : null;
            } else if ("umd".equals(type)) {
                UmdParser umd = new UmdParser(file);
                umd.parse();
                if (umd.getCover() == null) {
                    return null;
                }
                FileOutputStream out = new FileOutputStream(cover);
                out.write(umd.getCover());
                out.close();
                return cover.getAbsolutePath();
            }
        } catch (Exception e) {
            Logger.error("LocalBookPageLoader", "no cover for " + filePath, e);
        }
        // Text books, and any failure above, end here with null.
        return null;
    }

    private PageItem findByHref(String href) {
        for (PageItem chapter : chapters) {
            // The known non-null href is the receiver of equals, so chapters without an href
            // simply never match.
            if (href.equals(chapter.href)) {
                return chapter;
            }
        }
        return null;
    }

    private BookNoteContent openAt(int index, long offset) {
        // An index outside chapters, including -1 from indexOf, keeps the current page.
        if (index < 0 || index >= chapters.size()) {
            return current;
        }
        loadChapter(index);
        // findPage turns the offset into the index of the laid-out page that holds it.
        return page(document.findPage((int) offset));
    }

    private void loadChapter(int index) {
        PageItem chapter = chapters.get(index);
        chapterIndex = index;
        // Reset before the observer is attached, so reading starts at the chapter's start offset.
        readOffset = chapter.startOffset;
        viewer.setObserver(new HtmlChapterObserver(this, chapter));
        // loadContent reads through the observer set just above, so these two lines must stay in
        // this order.
        document = viewer.loadContent(chapterId(chapter));
    }

    private BookNoteContent page(int index) {
        PageItem chapter = chapters.get(chapterIndex);
        pageIndex = index;
        BookNoteContent content = new BookNoteContent(document.getPage(index), chapterId(chapter), chapter.title);
        content.href = chapter.href;
        content.chapterOffset = chapter.startOffset;
        content.currentChapter = chapter;
        // Both flags depend only on the chapter's position in the list, not on its pages.
        content.hasNextChapter = chapterIndex + 1 < chapters.size();
        content.hasPrevChapter = chapterIndex > 0;
        return content;
    }

    /**
     * EPUB chapters are named by their file; plain text chapters by where they start, which the
     * reader saves as the chapter of its position.
     */
    private String chapterId(PageItem chapter) {
        // Example: a text chapter starting at 4096 gets the id "4096".
        return chapter.href != null ? chapter.href : String.valueOf(chapter.startOffset);
    }
}
