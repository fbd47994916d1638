/*
 * Receives a loaded list and, unless the reader's bookmarkLoading flag is set, stores it as the
 * reader's bookmarkedIds and refreshes the bookmark button.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.BookListCallback;

import java.util.List;

/** Callback for book list update results */
class BookListUpdateListener implements BookListCallback {
    final BookReader reader;

    BookListUpdateListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onListLoaded(List list) {
        if (!reader.bookmarkLoading) {
            reader.bookmarkedIds = list;
            reader.refreshBookmarkButton();
        }
    }
}
