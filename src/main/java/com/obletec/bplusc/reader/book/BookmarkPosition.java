/*
 * Value pair of chapter id and offset; only the offset has a getter, and refresh leaves both
 * unchanged.
 */
package com.obletec.bplusc.reader.book;

/**
 * A reading position: chapter and source offset in it.
 */
public class BookmarkPosition {

    /**
     * Set only by the constructor; no getter exposes it.
     */
    private String chapterId;

    private int position;

    public BookmarkPosition(String chapterId, int position) {
        this.chapterId = chapterId;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Called when the page's notes are applied again. The position is a source offset, which
     * neither notes nor a new layout move, so it stays as it is.
     */
    void refresh() {
    }
}
