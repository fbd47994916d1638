/*
 * A folder shown as one shelf item, holding its books in the order they were added.
 */
package com.obletec.bplusc.bookshelf.folder;

import com.obletec.bplusc.bookshelf.BookItemData;
import com.obletec.bplusc.bookshelf.BookShelfItem;
import com.obletec.bplusc.daoframework.FolderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架上的一个文件夹及其中的书。
 */
public class FolderBookItem extends BookItemData {
    public FolderInfo folderInfo;

    public List items = new ArrayList();

    public void addItem(BookShelfItem item) {
        items.add(item);
    }

    public List getBooks() {
        // Returns the live list, so changes made through it change the folder.
        return items;
    }

    /**
     * 文件夹中被选中的书
     */
    public List getSelectedBooks() {
        // Builds a new list on each call, in folder order; it is empty when nothing is selected.
        List selected = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            BookItemData item = (BookItemData) items.get(i);
            if (item.selected) {
                selected.add(item);
            }
        }
        return selected;
    }
}
