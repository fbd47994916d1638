/*
 * Base shelf entry whose itemType picks how it is drawn and handled.
 */
package com.obletec.bplusc.bookshelf;

/**
 * 书架上的一项：书、文件夹、包月入口或书城入口。
 * itemType: 0 书籍, 1 文件夹, 2 包月, 3 书城入口, 4 包月书籍。
 */
public class BookItemData {
    public int itemType;

    /** 整理模式下是否被选中 */
    public boolean selected;
}
