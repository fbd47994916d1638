/*
 * Base for the local book formats. A subclass's parse fills title, text and the chapter list with
 * start offsets only, then calls finishChapters so lengths and positions follow from those starts.
 * Readers then look up chapters and pieces by offset. For plain text, readContent cuts the shared
 * text at the chapter end or after PIECE_LENGTH characters, whichever comes first. release empties
 * the state after reading.
 */
package com.obletec.bplusc.reader.parser;

import com.obletec.bplusc.reader.content.ChapterContent;
import com.obletec.bplusc.reader.parser.model.PageItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a local book file: its title, its chapters (PageItem: title, startOffset and length in
 * the book's offsets) and its content piece by piece. Offsets count characters of the book's text
 * (txt, umd) or of its chapter files one after another (epub).
 */
public abstract class BookParser {

    /** Longest piece readContent hands out for plain text. */
    protected static final int PIECE_LENGTH = 8192;

    protected final File file;

    /**
     * Must stay in ascending startOffset order, because findChapter's early break and
     * finishChapters' length rule both depend on it.
     */
    protected final List<PageItem> chapters = new ArrayList<PageItem>();

    protected String title;

    /** The book's whole text, for the plain-text formats. */
    protected String text = "";

    protected BookParser(File file) {
        this.file = file;
    }

    /**
     * Reads the book's structure and content. Throws when the file is not a book of this format.
     */
    public abstract void parse() throws IOException;

    public List<PageItem> getChapters() {
        return chapters;
    }

    public String getTitle() {
        return title;
    }

    /** Offsets of the whole book. */
    public int getLength() {
        return text.length();
    }

    /**
     * The content from offset on, never past the end of the chapter that holds the offset; null
     * at the end of the book. aheadTurn (reading towards the start) does not change what is read.
     */
    public ChapterContent readContent(int offset, boolean aheadTurn) {
        // An offset at or past the end gives null, which marks the end of the book, so an empty
        // text always returns null.
        if (offset < 0 || offset >= text.length()) {
            return null;
        }
        PageItem chapter = findChapter(offset);
        // Example: a chapter starting at 100 with length 50000 and offset 30000 gives end 50100,
        // capped below to 30000 + 8192 = 38192.
        int end = chapter == null ? text.length() : chapter.startOffset + chapter.length;
        end = Math.min(end, offset + PIECE_LENGTH);
        return new ChapterContent(text.substring(offset, end), offset, false);
    }

    /**
     * The chapter that holds the offset: the last one starting at or before it.
     */
    public PageItem findChapter(long offset) {
        // Starting from the first chapter maps an offset before every start to the first chapter;
        // the result is null only when there are no chapters.
        PageItem found = chapters.isEmpty() ? null : chapters.get(0);
        for (PageItem chapter : chapters) {
            if (chapter.startOffset <= offset) {
                found = chapter;
            } else {
                // Breaking at the first later start is correct only because starts ascend.
                break;
            }
        }
        return found;
    }

    /**
     * Fills in each chapter's length and position from the start offsets, once all chapters are
     * known.
     */
    protected void finishChapters(int bookLength) {
        for (int i = 0; i < chapters.size(); i++) {
            PageItem chapter = chapters.get(i);
            // Each chapter runs to the next one's start, and the last to bookLength; example
            // starts 0, 120, 900 with bookLength 1000 give lengths 120, 780 and 100.
            int end = i + 1 < chapters.size() ? chapters.get(i + 1).startOffset : bookLength;
            chapter.length = end - chapter.startOffset;
            chapter.chapterOffset = chapter.startOffset;
            // The list index serves as both page index and sort key, so every format leaves these
            // fields consistent.
            chapter.pageIndex = i;
            chapter.sortKey = i;
        }
    }

    public void release() {
        chapters.clear();
        // Reset to empty rather than null, so getLength and readContent still work after release
        // and report an empty book.
        text = "";
    }
}
