/*
 * Long-press menu for a folder without a title, built in code as a white vertical list: the folder
 * name as a gray header, then rename and dissolve items. Each item dismisses this menu before it
 * acts. Rename opens a second ReaderDialog showing the current name. On confirm it updates the
 * FolderInfo through FolderStore and rewrites every contained book's section to the new name.
 * Dissolve clears the books' section and deletes the folder record. Both end in onChanged, which
 * runs the DismissCallback if one was given.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.BookShelfDao;
import com.obletec.bplusc.book.FolderStore;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.DismissCallback;
import com.solraren.client.R;

/**
 * 长按文件夹的操作面板：重命名或解散文件夹。
 */
public class FolderOptionDialog extends Dialog {
    private Context context;
    private FolderBookItem folder;
    private DismissCallback dismissCallback;

    public FolderOptionDialog(Context context, FolderBookItem folder, DismissCallback callback) {
        super(context);
        this.context = context;
        this.folder = folder;
        this.dismissCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView below, or the window
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundResource(R.color.white);

        TextView title = createItem(folder.folderInfo.getName());
        title.setTextColor(context.getResources().getColor(R.color.gray));
        content.addView(title);

        TextView rename = createItem(context.getString(R.string.folder_rename));
        rename.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                showRenameDialog();
            }
        });
        content.addView(rename);

        TextView dissolve = createItem(context.getString(R.string.folder_dissolve));
        dissolve.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                dissolve();
            }
        });
        content.addView(dissolve);
        setContentView(content);
    }

    private TextView createItem(String text) {
        TextView item = new TextView(context);
        // 14 dp converted to pixels; at density 2.0 that is 28 px on each side.
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setText(text);
        item.setTextColor(context.getResources().getColor(R.color.black));
        return item;
    }

    private void showRenameDialog() {
        final EditText nameEdit = new EditText(context);
        nameEdit.setSingleLine(true);
        nameEdit.setText(folder.folderInfo.getName());
        nameEdit.selectAll();
        final ReaderDialog dialog = new ReaderDialog(context, 0, 2);
        dialog.setTitleText(R.string.folder_rename);
        dialog.setView(nameEdit);
        dialog.setPositiveButton(R.string.button_confirm, new View.OnClickListener() {
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();
                if (StringUtil.isEmpty(name)) {
                    Toast.makeText(context, R.string.folder_name_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Keeping the unchanged name is allowed; only a different name that already exists
                // is rejected.
                if (!name.equals(folder.folderInfo.getName()) && BookShelfDao.getInstance().existsRecord(name)) {
                    Toast.makeText(context, R.string.folder_name_exists, Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog.dismiss();
                // The record is renamed before the books move, so the refresh broadcast from
                // moveBooks sees the folder under its new name.
                folder.folderInfo.setName(name);
                FolderStore.getInstance().update(folder.folderInfo);
                // Books point to their folder by name, so without this they would keep the old
                // section and drop out of the renamed folder.
                FolderSelectDialog.moveBooks(context, folder.getBooks(), name);
                onChanged();
            }
        });
        dialog.setNegativeButton(R.string.button_cancel, new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 解散：书回到书架上，文件夹记录删除
     */
    private void dissolve() {
        // An empty section means a book is in no folder, so the books return to the shelf before
        // the record is removed.
        FolderSelectDialog.moveBooks(context, folder.getBooks(), "");
        BookShelfDao.getInstance().deleteRecordById(folder.folderInfo.getKey());
        // moveBooks already sent one refresh before the delete; this second one shows the shelf
        // without the folder.
        context.sendBroadcast(new Intent("refresh_bookshelf_broadcast"));
        onChanged();
    }

    private void onChanged() {
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
    }
}
