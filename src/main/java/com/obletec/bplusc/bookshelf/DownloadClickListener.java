/*
 * Click handler for a book's download action inside a dialog. It closes the dialog and refuses
 * with a toast when no user is logged in. Otherwise it either wipes and restarts a book that is
 * already downloaded, or resets the book's download fields and asks the bookshelf view to download
 * it at its list position.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.book.CleanupStore;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.downloadmanager.DownloadManager;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.solraren.client.R;

class DownloadClickListener implements View.OnClickListener {
    final BookShelfView owner;
    final ReaderDialog dialog;
    final BookInfo downloadData;
    final int position;

    DownloadClickListener(BookShelfView bookShelfView, ReaderDialog readerDialog, BookInfo BookInfo, int posi) {
        owner = bookShelfView;
        dialog = readerDialog;
        downloadData = BookInfo;
        position = posi;
    }

    public void onClick(View v) {
        // Dismissed first so the dialog closes even when the login check returns early.
        dialog.dismiss();
        if (!LoginModel.isUserLoggedIn()) {
            Toast.makeText(owner.activity, owner.activity.getResources().getString(R.string.can_not_download),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (BookShelfView.isBookDownloaded(owner, downloadData)) {
            // 清空后再下载
            CleanupStore.getInstance().cleanup(Long.valueOf(downloadData.id), downloadData.contentId);
            DownloadManager.getInstance().startDownload(owner.activity, downloadData.contentId);
        } else {
            // The fields are reset to a paused state at progress 0 before the book is passed on to
            // the status lookup and the download request.
            downloadData.autoDownload = false;
            downloadData.progress = 0;
            downloadData.downloadState = DownloadState.DOWNLOAD_PAUSE.ordinal();
            BookShelfDao.getInstance().getBookStatus(downloadData);
            owner.requestDownload(downloadData, position);
        }
    }
}
