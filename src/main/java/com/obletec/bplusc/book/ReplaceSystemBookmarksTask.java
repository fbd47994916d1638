/*
 * Runnable that replaces every system bookmark: it deletes all rows through the owner, then
 * inserts each list element, cast to SystemBookmark, one at a time;
 * SystemBookmarkManager.replaceAll runs it inside one session transaction.
 */
package com.obletec.bplusc.book;

import com.obletec.bplusc.daoframework.SystemBookmark;

import java.util.List;

class ReplaceSystemBookmarksTask implements Runnable {

    final SystemBookmarkManager owner;

    final List bookmarks;

    ReplaceSystemBookmarksTask(SystemBookmarkManager owner, List bookmarks) {
        this.owner = owner;
        this.bookmarks = bookmarks;
    }

    @Override
    public void run() {
        // drop old data
        owner.deleteAll();
        // insert new data
        for (Object o : bookmarks) {
            owner.insertBookmark((SystemBookmark) o);
        }
    }

}
