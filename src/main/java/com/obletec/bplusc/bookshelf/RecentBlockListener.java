/*
 * Forwards clicks and long presses on main shelf items to the owner's shelf view.
 */
package com.obletec.bplusc.bookshelf;

/**
 * 书架主列表中各项的点击与长按，交给书架视图处理；1 表示从书架主界面打开。
 */
class RecentBlockListener implements BookItemListener {
    final LocalBookShelf owner;

    RecentBlockListener(LocalBookShelf owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(BookItemData item, int[] location) {
        // Stored before onBookClick so the location passed with the click is in place when the
        // click is handled.
        owner.shelfView.location = location;
        owner.shelfView.onBookClick(item, 1);
    }

    @Override
    public boolean onItemLongClick(BookItemData item) {
        return owner.shelfView.onBookLongPress(item);
    }
}
