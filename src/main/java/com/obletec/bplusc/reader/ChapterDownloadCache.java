/*
 * Records which chapters were downloaded as boolean flags in the private "chapter_downloads"
 * preferences, one key per content type, book and chapter. The chapter text itself is read from
 * BookChapterCache. getChapter first checks the flag, so a chapter whose flag is missing reads as
 * absent.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.content.SharedPreferences;

import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.reader.book.BookChapterCache;
import com.obletec.bplusc.util.ContextUtil;

/**
 * Chapters the user downloaded, by content type, book and chapter. Their text is kept in the
 * chapter store (BookChapterCache).
 */
public class ChapterDownloadCache {

    private static SharedPreferences store() {
        return ContextUtil.getContext().getSharedPreferences("chapter_downloads", Context.MODE_PRIVATE);
    }

    private static String key(String contentType, String contentId, String chapterId) {
        // Example: type "1", book "B", chapter "C" give the key "1|B|C".
        return contentType + "|" + contentId + "|" + chapterId;
    }

    public static void addChapter(String contentType, String contentId, String chapterId) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // hasCache sees the flag straight away.
        store().edit().putBoolean(key(contentType, contentId, chapterId), true).apply();
    }

    public static boolean hasCache(String contentType, String contentId, String chapterId) {
        return store().getBoolean(key(contentType, contentId, chapterId), false);
    }

    public static boolean isChapterCached(String contentType, String contentId, String chapterId) {
        return hasCache(contentType, contentId, chapterId);
    }

    /** A downloaded chapter, or null. */
    public static ChapterInfo2Rsp getChapter(String contentType, String contentId, String chapterId) {
        // The content type only selects the flag. The text lookup uses the book and chapter ids,
        // and returns null when the flag is missing or the store has no entry.
        return hasCache(contentType, contentId, chapterId) ? BookChapterCache.getChapter(contentId, chapterId) : null;
    }
}
