/*
 * Book source for the main shelf list. On every request it reloads the local book manager and
 * marks the shelf as refreshed, then returns the entries.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.preferences.AppConfig;

import java.util.List;

/**
 * 书架主列表的数据：每次从数据库重新加载书架。
 */
class ShelfViewListener implements BookDataSource {
    final LocalBookShelf owner;

    ShelfViewListener(LocalBookShelf owner) {
        this.owner = owner;
    }

    @Override
    public List getBooks() {
        owner.localBookManager.reload();
        AppConfig.setBookShelfRefreshed(true);
        return owner.localBookManager.getShelfEntries();
    }
}
