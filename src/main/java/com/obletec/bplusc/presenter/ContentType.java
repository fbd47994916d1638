/*
 * Lists the two content kinds: book reading and listening books.
 */
package com.obletec.bplusc.presenter;

/**
 * Kind of content a presenter serves: the online book reader or a listening book.
 */
public enum ContentType {
    BOOK_READER,
    LISTENING_BOOK
}
