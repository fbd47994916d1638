/*
 * Login continuation: when the LoginTask runs execute after sign-in, the reader adds a bookmark
 * for its current page.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginTask;

/** Once signed in, bookmarks the page on screen. */
class BookmarkLoginListener extends LoginTask {
    final BookReader reader;

    BookmarkLoginListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void execute() {
        reader.addCurrentBookmark();
    }
}
