/*
 * Pass-through to BookChapterCache.hasChapter: a chapter counts as readable offline exactly when
 * its cache file exists.
 */
package com.obletec.bplusc.reader.book;

/**
 * Whether a chapter of an online book can be read without the network.
 */
public class BookChecker {

    public static boolean hasLocalCopy(String contentId, String chapterId) {
        return BookChapterCache.hasChapter(contentId, chapterId);
    }
}
