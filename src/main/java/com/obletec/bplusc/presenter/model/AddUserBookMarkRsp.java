/*
 * Has no setter; release sets the id to null, after which getBookmarkId returns null.
 */
package com.obletec.bplusc.presenter.model;

/**
 * Reply of addUserBookmark: the id of the bookmark the server kept.
 */
public class AddUserBookMarkRsp {

    private String bookmarkId;

    public String getBookmarkId() {
        return bookmarkId;
    }

    public void release() {
        bookmarkId = null;
    }
}
