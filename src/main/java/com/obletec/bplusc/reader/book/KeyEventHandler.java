/*
 * Routes touches to the shown page's selection handler, and holds the page and book details that
 * the reader supplies. The reader checks canHandle before calling handle. reset drops only the
 * page, while release also clears the book details.
 */
package com.obletec.bplusc.reader.book;

import android.view.MotionEvent;

import com.neusoft.html.HtmlSelectView;
import com.obletec.bplusc.reader.content.BookNoteContent;

/**
 * Passes the touches of a text selection on the shown page to the page's selection (HtmlSelectView)
 * while one is being made, and remembers the book the page belongs to.
 */
class KeyEventHandler {

    private BookNoteContent page;

    private String bookName;

    private String logoUrl;

    private String author;

    void setPage(BookNoteContent page) {
        this.page = page;
    }

    void setBookInfo(String bookName, String logoUrl, String author) {
        this.bookName = bookName;
        this.logoUrl = logoUrl;
        this.author = author;
    }

    /** True while the page has a selection being made, which takes the touch. */
    boolean canHandle(MotionEvent event) {
        // ACTION_DOWN is excluded, so each new touch starts with the normal page handling; only
        // its later events go to the selection.
        return page != null && page.getTouchHandler() != null && event.getActionMasked() != MotionEvent.ACTION_DOWN;
    }

    /**
     * Call only after canHandle returns true; page must not be null here.
     */
    boolean handle(MotionEvent event) {
        HtmlSelectView select = page.getTouchHandler();
        return select != null && select.onTouchEvent(event);
    }

    /** Never keeps a touch from the page: a selection's touches reach it through canHandle and handle. */
    boolean shouldIntercept(MotionEvent event) {
        return false;
    }

    void reset() {
        page = null;
    }

    void release() {
        reset();
        // Unlike reset, release also drops the book details.
        bookName = logoUrl = author = null;
    }
}
