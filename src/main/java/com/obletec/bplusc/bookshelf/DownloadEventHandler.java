/*
 * Main-thread receiver for per-book download results during download-all; it only pushes
 * successful results into the shelf view.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.book.model.BookInfo;

/**
 * 接收全部下载时各本书的下载请求结果（20），更新书架上对应的书。
 */
class DownloadEventHandler extends Handler {
    final LocalBookShelf owner;

    DownloadEventHandler(LocalBookShelf owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other message codes are ignored, as are all messages once the shelf view is gone.
        if (msg.what == 20 && owner.shelfView != null) {
            BookInfo book = (BookInfo) msg.getData().getSerializable("downloadData");
            // A failed request or a missing book leaves the shelf item unchanged.
            if (msg.getData().getBoolean("success") && book != null) {
                owner.shelfView.onBookUpdated(book);
            }
        }
    }
}
