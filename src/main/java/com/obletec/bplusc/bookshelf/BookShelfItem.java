/*
 * Shelf entry pairing a BookInfo with a shelfType that decides how it is opened and deleted.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.book.model.BookInfo;

/**
 * 书架上的一本书。
 * shelfType: 1 最近阅读, 2 书架书签, 3 下载, 4 专区套餐, 6 预置书。
 */
public class BookShelfItem extends BookItemData {
    public BookInfo bookInfo;

    public int shelfType;
}
