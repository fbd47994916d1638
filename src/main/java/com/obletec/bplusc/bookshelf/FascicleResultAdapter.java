/*
 * List adapter over BookInfo entries; each row is a plain TextView.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletec.bplusc.book.model.BookInfo;
import com.solraren.client.R;

import java.util.List;

/**
 * 本地搜索结果中一本书的各册列表，每行显示册名。
 */
class FascicleResultAdapter extends BaseAdapter {
    private Context context;
    /**
     * May be null; getCount then reports 0 rows.
     */
    private List books;

    FascicleResultAdapter(Context context, List books) {
        this.context = context;
        this.books = books;
    }

    BookInfo getBook(int position) {
        return (BookInfo) books.get(position);
    }

    @Override
    public int getCount() {
        return books == null ? 0 : books.size();
    }

    @Override
    public Object getItem(int position) {
        return getBook(position);
    }

    @Override
    public long getItemId(int position) {
        // Row position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the padding and colour set at creation; only its text is replaced
        // below.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setTextColor(context.getResources().getColor(R.color.black));
        }
        BookInfo book = getBook(position);
        // Falls back to the book name when the entry has no chapter name.
        row.setText(book.chapterName != null ? book.chapterName : book.bookName);
        return row;
    }
}
