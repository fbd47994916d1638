/*
 * Feeds the bookshelf grid by packing the book list into rows of three, so the ListView sees one
 * adapter position per row. getCount rounds the book count up, and getView binds the three books
 * that start at position times three into a reused or new row view. Every newly created row is
 * kept in rows, so updateItem can rebind a single cell's download progress without a full refresh.
 * setData only swaps the list and the edit flag, so the caller has to trigger the redraw.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obletec.bplusc.app.CMActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架宫格模式的适配器：每行三项。
 */
public class GridAdapter extends BaseAdapter {
    private static final int COLUMNS = 3;

    private CMActivity activity;
    private List books;
    private BookItemListener listener;
    private boolean editMode;

    /** 已创建的行，用于只刷新某本书的下载进度 */
    private List rows = new ArrayList();

    public GridAdapter(CMActivity activity, List books, BookItemListener listener) {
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
        int count = books == null ? 0 : books.size();
        // Rounds up so a partial last row is counted: 7 books give (7 + 2) / 3 = 3 rows.
        return (count + COLUMNS - 1) / COLUMNS;
    }

    @Override
    public Object getItem(int position) {
        // Returns only the first book of the row.
        return books.get(position * COLUMNS);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookListItemLayout row = (BookListItemLayout) convertView;
        if (row == null) {
            row = new BookListItemLayout(activity, listener);
            // Only rows created here are recorded, since recycled ones are already in the list, so
            // rows holds every row view the adapter has made.
            rows.add(row);
        }
        int index = position * COLUMNS;
        for (int col = 0; col < COLUMNS; col++, index++) {
            // On a partial last row, e.g. 7 books at position 2, index 6 binds column 0 and index
            // 7 hides columns 1 and 2.
            if (index >= books.size()) {
                row.hideItemsFrom(col);
                break;
            }
            row.bindItem((BookItemData) books.get(index), col, editMode);
        }
        return row;
    }

    /**
     * 只刷新显示这本下载中书籍的格子的进度
     */
    public void updateItem(BookShelfItem item) {
        String contentId = item.bookInfo.contentId;
        // Rows carry no position, so every row ever created is checked. Only cells that pass the
        // check are rebound, and the others keep their current drawing.
        for (int i = 0; i < rows.size(); i++) {
            BookListItemLayout row = (BookListItemLayout) rows.get(i);
            for (int j = 0; j < row.itemLayouts.size(); j++) {
                BookItemLayout layout = (BookItemLayout) row.itemLayouts.get(j);
                if (contentId != null && contentId.equals(layout.getBookName())) {
                    layout.bindBook(item);
                }
            }
        }
    }
}
