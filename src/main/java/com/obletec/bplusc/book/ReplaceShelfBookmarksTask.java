/*
 * Runnable that replaces every shelf bookmark: it deletes all rows through the owner, then inserts
 * each list element, cast to ShelfBookmark, one at a time; ShelfBookmarkManager runs it inside a
 * session transaction.
 */
package com.obletec.bplusc.book;

import com.obletec.bplusc.daoframework.ShelfBookmark;

import java.util.List;

class ReplaceShelfBookmarksTask implements Runnable {

    final ShelfBookmarkManager owner;

    final List bookmarks;

    ReplaceShelfBookmarksTask(ShelfBookmarkManager owner, List bookmarks) {
        this.owner = owner;
        this.bookmarks = bookmarks;
    }

    @Override
    public void run() {
        // drop old data
        owner.deleteAll();
        // insert new data
        for (Object o : bookmarks) {
            owner.insertBookmark((ShelfBookmark) o);
        }
    }

}
