/*
 * Base for shelf button click listeners; subclasses act on the owner given at construction.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

/**
 * 书架上按钮的点击回调，持有所属的书架页。
 */
abstract class ShelfActionListener implements View.OnClickListener {
    final LocalBookShelf owner;

    ShelfActionListener(LocalBookShelf owner) {
        this.owner = owner;
    }
}
