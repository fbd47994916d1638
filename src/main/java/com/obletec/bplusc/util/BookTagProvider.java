/*
 * Singleton that looks up a book's tag on its shelf bookmark and never returns null: an empty id,
 * a missing bookmark or a missing tag all give an empty string.
 */
package com.obletec.bplusc.util;

import com.obletec.bplusc.book.ShelfBookmarkManager;
import com.obletec.bplusc.daoframework.ShelfBookmark;

/**
 * 书籍的标签：取书架书签上为该书记录的标签，没有书签时为空串。
 */
public class BookTagProvider {
    private static BookTagProvider instance;

    public static synchronized BookTagProvider getInstance() {
        if (instance == null) {
            instance = new BookTagProvider();
        }
        return instance;
    }

    private BookTagProvider() {
    }

    public String getTag(String bookId) {
        if (StringUtil.isEmpty(bookId)) {
            return "";
        }
        // The lookup uses the book id as the bookmark key.
        ShelfBookmark bookmark = ShelfBookmarkManager.getInstance().findByKey(bookId);
        if (bookmark == null || bookmark.getTag() == null) {
            return "";
        }
        return bookmark.getTag();
    }
}
