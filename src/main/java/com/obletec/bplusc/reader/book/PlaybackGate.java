/*
 * Callback PullAddBookMarkView calls when a long enough pull is released; which method runs
 * depends on whether the page is already marked.
 */
package com.obletec.bplusc.reader.book;

/**
 * Pull gesture of PullAddBookMarkView: adds or removes the bookmark of the shown page. Each call
 * returns whether the change was started.
 */
public interface PlaybackGate {

    boolean addBookmark();

    boolean removeBookmark();
}
