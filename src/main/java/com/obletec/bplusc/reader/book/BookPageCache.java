/*
 * Process-wide single instance that keeps one cover BookPage and reuses it while the same cover
 * path is asked for.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.content.BookPage;

import java.io.File;

/**
 * Cover pages shown before a book's first chapter, one per cover image.
 */
class BookPageCache {

    private static BookPageCache instance;

    private BookPage page;

    static BookPageCache getInstance() {
        if (instance == null) {
            instance = new BookPageCache();
        }
        return instance;
    }

    /** The cover page of a cover image on storage, or null when the image is not there. */
    BookPage findPage(String coverPath, String chapterId) {
        if (coverPath == null || !new File(coverPath).exists()) {
            return null;
        }
        // A different cover replaces the held page; a reused page keeps the chapter id it was
        // first built with.
        if (page == null || !page.containsResource(coverPath)) {
            page = new BookPage(coverPath, chapterId);
        }
        return page;
    }
}
