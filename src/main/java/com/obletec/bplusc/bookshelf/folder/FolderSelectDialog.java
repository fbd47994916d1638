/*
 * Menu for choosing a target folder for one or more books, built in onCreate from BookShelfDao's
 * folder records. It lists every folder except the one the first book is in, then a create entry
 * that hands the same books to FolderClassifyDialog. A move-out entry is added when that first
 * book is in a folder. Moving goes through the static moveBooks, which the other folder dialogs
 * also use. After a move, onMoved notifies whichever of the two callbacks the chosen constructor
 * supplied.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.ArrangerListener;
import com.obletec.bplusc.bookshelf.BookShelfDao;
import com.obletec.bplusc.bookshelf.BookShelfItem;
import com.obletec.bplusc.daoframework.FolderInfo;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.DismissCallback;
import com.solraren.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择把书移到哪个分类：列出已有分类，也可新建分类或移出分类。
 */
public class FolderSelectDialog extends Dialog {
    private Context context;
    private List books;
    private ArrangerListener arrangerListener;
    private DismissCallback dismissCallback;

    /**
     * 整理模式下移动选中的书
     */
    public FolderSelectDialog(Context context, List books, ArrangerListener listener) {
        super(context);
        this.context = context;
        this.books = books;
        this.arrangerListener = listener;
    }

    /**
     * 长按面板中移动一本书
     */
    public FolderSelectDialog(Context context, BookShelfItem book, DismissCallback callback) {
        super(context);
        this.context = context;
        // A single book is wrapped in a list so both paths share the list code. Only the
        // DismissCallback is set here; the ArrangerListener stays null.
        this.books = new ArrayList();
        this.books.add(book);
        this.dismissCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundResource(R.color.white);

        TextView title = createItem(context.getString(R.string.folder_select_title));
        title.setTextColor(context.getResources().getColor(R.color.gray));
        content.addView(title);

        // 书已在分类中时不列出它所在的分类，另可移出分类
        String section = ((BookShelfItem) books.get(0)).bookInfo.section;
        List folders = BookShelfDao.getInstance().getRecords();
        for (int i = 0; i < folders.size(); i++) {
            final FolderInfo folder = (FolderInfo) folders.get(i);
            // equals is called on the folder name, so a null section simply matches no folder.
            if (folder.getName().equals(section)) {
                continue;
            }
            TextView item = createItem(folder.getName());
            item.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                    moveBooks(context, books, folder.getName());
                    onMoved();
                }
            });
            content.addView(item);
        }

        TextView create = createItem(context.getString(R.string.folder_create));
        create.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                // The default name number is one more than the count of existing folders: with 3
                // folders it suggests the default name plus 4, which the new dialog then makes
                // unique.
                FolderClassifyDialog dialog = new FolderClassifyDialog(context, books, folderCount() + 1);
                // Passing on the callbacks lets the new dialog end arrange mode or notify the
                // caller, as this menu would have done.
                dialog.setCallbacks(arrangerListener, dismissCallback);
                dialog.show();
            }
        });
        content.addView(create);

        if (!StringUtil.isEmpty(section)) {
            TextView moveOut = createItem(context.getString(R.string.folder_move_out));
            moveOut.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                    moveBooks(context, books, "");
                    onMoved();
                }
            });
            content.addView(moveOut);
        }

        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);
        setContentView(scroll);
        // A tap outside closes the menu without moving anything and without calling onMoved.
        setCanceledOnTouchOutside(true);
    }

    private int folderCount() {
        return BookShelfDao.getInstance().getRecords().size();
    }

    private TextView createItem(String text) {
        TextView item = new TextView(context);
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setText(text);
        item.setTextColor(context.getResources().getColor(R.color.black));
        return item;
    }

    private void onMoved() {
        if (arrangerListener != null) {
            arrangerListener.onFinish();
        }
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
    }

    /**
     * 把书移到分类中：书的栏目即所在分类的名称，空名称表示不在任何分类中
     */
    static void moveBooks(Context context, List books, String folderName) {
        for (int i = 0; i < books.size(); i++) {
            BookShelfItem item = (BookShelfItem) books.get(i);
            item.bookInfo.section = folderName;
            item.selected = false;
            BookShelfDao.getInstance().handleUpdateEvent(item);
        }
        context.sendBroadcast(new Intent("refresh_bookshelf_broadcast"));
    }
}
