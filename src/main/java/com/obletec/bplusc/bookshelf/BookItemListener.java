/*
 * Click and long-press callbacks; a click also passes the cover's screen position.
 */
package com.obletec.bplusc.bookshelf;

/**
 * 书架项的点击与长按回调。
 */
public interface BookItemListener {
    /**
     * @param location 封面在屏幕上的位置
     */
    void onItemClick(BookItemData item, int[] location);

    boolean onItemLongClick(BookItemData item);
}
