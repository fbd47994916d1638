/*
 * Dialog that asks for a new folder name, saves a FolderInfo record under a fresh id and moves the
 * given books into it through FolderSelectDialog.moveBooks. The name field starts with the default
 * folder name plus the number, passed through BookShelfDao.makeUniqueName. Confirm runs
 * createFolder. It checks the name, dismisses, saves, moves the books, and then notifies the
 * optional ArrangerListener and DismissCallback in that order. Cancel only dismisses.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.ArrangerListener;
import com.obletec.bplusc.bookshelf.BookShelfDao;
import com.obletec.bplusc.daoframework.FolderInfo;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.DismissCallback;
import com.solraren.client.R;

import java.util.List;

/**
 * 新建分类：输入分类名称，建好后把书移进去。
 */
public class FolderClassifyDialog extends ReaderDialog {
    private Context context;
    private List books;
    private EditText nameEdit;
    private ArrangerListener arrangerListener;
    private DismissCallback dismissCallback;

    /**
     * @param number 默认名称的序号，如“分类1”
     */
    public FolderClassifyDialog(Context context, List books, int number) {
        super(context, 0, 2);
        this.context = context;
        this.books = books;
        nameEdit = new EditText(context);
        nameEdit.setSingleLine(true);
        nameEdit.setText(BookShelfDao.getInstance().makeUniqueName(
                context.getString(R.string.folder_default_name) + number));
        // Selecting the whole default text lets the first keystroke replace it.
        nameEdit.selectAll();
        setTitleText(R.string.folder_create);
        setView(nameEdit);
        setPositiveButton(R.string.button_confirm, new View.OnClickListener() {
            public void onClick(View v) {
                createFolder();
            }
        });
        setNegativeButton(R.string.button_cancel, new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 整理模式下新建分类，完成后结束整理
     */
    public FolderClassifyDialog(Context context, List books, int number, ArrangerListener listener) {
        this(context, books, number);
        this.arrangerListener = listener;
    }

    /**
     * FolderSelectDialog uses this to pass on whichever of its two callbacks it holds; either may
     * be null.
     */
    void setCallbacks(ArrangerListener listener, DismissCallback callback) {
        this.arrangerListener = listener;
        this.dismissCallback = callback;
    }

    private void createFolder() {
        // The name is trimmed, so a name of only spaces counts as empty.
        String name = nameEdit.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            Toast.makeText(context, R.string.folder_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // A name that already exists is rejected because books are matched to a folder by name,
        // and two folders sharing a name would mix their books.
        if (BookShelfDao.getInstance().existsRecord(name)) {
            Toast.makeText(context, R.string.folder_name_exists, Toast.LENGTH_SHORT).show();
            return;
        }
        dismiss();
        BookShelfDao.getInstance().saveRecord(new FolderInfo(BookShelfDao.getInstance().generateUniqueId(), name));
        // The record is saved first, so the refresh broadcast that moveBooks sends already finds
        // the new folder.
        FolderSelectDialog.moveBooks(context, books, name);
        if (arrangerListener != null) {
            arrangerListener.onFinish();
        }
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
    }
}
