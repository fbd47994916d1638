/*
 * Click listener whose only action is to close the owning shelf's bottom menu.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

/**
 * 收起书架底部菜单。
 */
class PrimaryShelfActionListener extends ShelfActionListener {

    PrimaryShelfActionListener(LocalBookShelf owner) {
        super(owner);
    }

    @Override
    public void onClick(View v) {
        owner.closeBottomMenu();
    }
}
