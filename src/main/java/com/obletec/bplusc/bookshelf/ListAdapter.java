/*
 * Feeds the bookshelf list mode with one book per row. getView binds the book at the given
 * position into a reused or newly created row view. Each new row is kept in rows, so updateItem
 * can find the row showing a given book id and rebind only its download progress. setData swaps
 * the list and the edit flag without notifying the list view, so the caller must refresh it.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obletec.bplusc.app.CMActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架列表模式的适配器：每行一项。
 */
public class ListAdapter extends BaseAdapter {
    private CMActivity activity;
    private List books;
    private BookItemListener listener;
    private boolean editMode;

    /** 已创建的行，用于只刷新某本书的下载进度 */
    private List rows = new ArrayList();

    public ListAdapter(CMActivity activity, List books, BookItemListener listener) {
        this.activity = activity;
        this.books = books;
        this.listener = listener;
    }

    public void setData(List books, boolean editMode) {
        this.books = books;
        this.editMode = editMode;
    }

    @Override
    public int getCount() {
        return books == null ? 0 : books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookItemListModeLayout row = (BookItemListModeLayout) convertView;
        if (row == null) {
            row = new BookItemListModeLayout(activity, listener);
            // Recycled rows are already recorded, so the list holds every row view the adapter has
            // created.
            rows.add(row);
        }
        row.bind((BookItemData) books.get(position), editMode);
        return row;
    }

    /**
     * 只刷新显示这本下载中书籍的行的进度
     */
    public void updateItem(BookShelfItem item) {
        String bookId = item.bookInfo.bookId;
        // Every recorded row is compared by the book id it shows now, so a recycled row that has
        // moved on to another book is skipped. A null book id matches nothing.
        for (int i = 0; i < rows.size(); i++) {
            BookItemListModeLayout row = (BookItemListModeLayout) rows.get(i);
            if (bookId != null && bookId.equals(row.getBookId())) {
                row.bindBook(item);
            }
        }
    }
}
