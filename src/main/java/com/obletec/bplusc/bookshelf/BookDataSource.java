/*
 * Supplies the raw, untyped list of items the shelf view shows.
 */
package com.obletec.bplusc.bookshelf;

import java.util.List;

/**
 * 书架视图的数据来源。
 */
public interface BookDataSource {
    List getBooks();
}
