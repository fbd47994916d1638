/*
 * Turns scan results into shelf entries. Each path not yet known is saved as a download record
 * with zero progress, then the shelf is reloaded and a toast reports how many books were added.
 */
package com.obletec.bplusc.bookshelf;

import android.widget.Toast;

import com.obletec.bplusc.book.DownloadStore;
import com.obletec.bplusc.daoframework.DownloadInfo;
import com.solraren.client.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 本地导入的扫描结果：把书架上还没有的文件记为已下载完成的本地书籍，然后刷新书架。
 */
class ShelfScanCallback implements BookShelfCallback {
    final LocalBookShelf owner;

    ShelfScanCallback(LocalBookShelf owner) {
        this.owner = owner;
    }

    @Override
    public void onScanFinished(List files) {
        // 已导入的本地书籍，以路径为key
        HashMap imported = BookShelfDao.getInstance().getIdMap();
        int count = 0;
        for (int i = 0; i < files.size(); i++) {
            String path = (String) files.get(i);
            // Paths already in the map are skipped, so books imported by an earlier scan are not
            // saved again.
            if (imported.containsKey(path)) {
                continue;
            }
            File file = new File(path);
            String fileName = file.getName();
            String type = BookTypeUtil.getFileType(fileName);
            DownloadInfo info = new DownloadInfo();
            // getIdMap按Status列中的路径识别已导入的书
            info.setStatus(path);
            info.setPath(path);
            info.setFilePath(path);
            // Drops the extension and its dot, e.g. "novel.txt" with type "txt" keeps 9 − 3 − 1 =
            // 5 characters, "novel".
            info.setBookName(fileName.substring(0, fileName.length() - type.length() - 1));
            info.setContentType(type);
            info.setFileSize(Long.valueOf(file.length()));
            info.setProgress(Long.valueOf(0));
            info.setAddTime(Long.valueOf(System.currentTimeMillis()));
            DownloadStore.getInstance().save(info);
            count++;
        }
        // The shelf view and context may already be gone. The records are saved either way; only
        // the reload and the toast are skipped.
        if (owner.shelfView != null) {
            owner.shelfView.reload();
        }
        if (owner.context != null) {
            // count is the number of new records, and it is 0 when every file was already on the
            // shelf.
            Toast.makeText(owner.context, owner.context.getString(R.string.local_import_result, count),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
