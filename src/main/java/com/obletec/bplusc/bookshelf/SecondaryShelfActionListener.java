/*
 * Click listener that closes whatever layer is topmost on the owning shelf, through closeTopLayer.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

/**
 * 关闭书架最上层的搜索、操作面板或弹窗。
 */
class SecondaryShelfActionListener extends ShelfActionListener {

    SecondaryShelfActionListener(LocalBookShelf owner) {
        super(owner);
    }

    @Override
    public void onClick(View v) {
        owner.closeTopLayer();
    }
}
