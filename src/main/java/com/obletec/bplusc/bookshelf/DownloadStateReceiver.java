/*
 * Receives download state broadcasts and updates the bookshelf view. A pauseAll value of 999999
 * only dismisses the loading indicator. A single book in "downloadData" either triggers a full
 * reload, when db_type is 1, or is dropped from the pending set and updated on its own; every book
 * in "downloadDataList" is then handled the second way.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.httpservice.crypto.DownloadState;

import java.util.ArrayList;
import java.util.Iterator;

class DownloadStateReceiver extends BroadcastReceiver {
    final BookShelfView owner;

    DownloadStateReceiver(BookShelfView bookShelfView) {
        owner = bookShelfView;
    }

    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        BookInfo downloadData = (BookInfo) bundle.getSerializable("downloadData");
        // getInt returns 0 when the key is missing, so a broadcast without pauseAll falls through
        // to the book handling.
        int pauseAllType = bundle.getInt("pauseAll");
        if (pauseAllType == 999999) {
            owner.dismissLoading();
            return;
        }
        if (downloadData != null) {
            // For content types "2", "5" and "6", an unfinished download is skipped unless db_type
            // is 1.
            if (("2".equals(downloadData.contentType) || "5".equals(downloadData.contentType) || "6".equals(downloadData.contentType))) {
                //未下载完成时不刷新书架
                if (downloadData.downloadState != DownloadState.DOWNLOAD_FINISH.ordinal() && bundle.getInt("db_type", 0) == 0) {
                    return;
                }
            }
            if (bundle.getInt("db_type", 0) == 1) {
                owner.refreshData();
                owner.updateAdapterData();
            } else {
                owner.removePendingDownload(downloadData);
                owner.onBookUpdated(downloadData);
            }
        }

        // Runs independently of the single book above, so one broadcast can carry both.
        ArrayList downloadDataList = (ArrayList) bundle.getSerializable("downloadDataList");
        if (downloadDataList != null && downloadDataList.size() != 0) {
            Iterator iterator = downloadDataList.iterator();
            while (iterator.hasNext()) {
                BookInfo downloadData2 = (BookInfo) iterator.next();
                if (downloadData2 != null) {
                    owner.removePendingDownload(downloadData2);
                    owner.onBookUpdated(downloadData2);
                }
            }
        }
    }
}
