/*
 * Fetches the server's latest bookmarks through a NewBookmarkPresenter and merges a successful
 * result into the local bookshelf, keeping at most one request at a time.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.bookshelf.BookmarkMerger;
import com.obletec.bplusc.bookshelf.BookshelfData;
import com.obletec.bplusc.presenter.NewBookmarkPresenter;

/**
 * 重新取服务器上的最近阅读记录（getNewBookmark），成功后合并到本地
 */
public class RecentlyReadHelper {

    private Context context;

    private NewBookmarkPresenter presenter;

    public RecentlyReadHelper(Context context) {
        this.context = context;
    }

    public void startRequest() {
        // Cancelling first means a second call replaces the earlier request instead of running
        // both.
        cancelRequest();
        // new Handler() binds to the calling thread's Looper, so startRequest must run on a thread
        // that has one, normally the main thread.
        presenter = new NewBookmarkPresenter(context, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 37 为书签结果，arg1 为 0 时才带数据
                if (msg.what == 37 && msg.arg1 == 0) {
                    BookshelfData data = (BookshelfData) msg.getData().getSerializable("new_bookmark_data");
                    // A missing payload is ignored.
                    if (data != null) {
                        new BookmarkMerger().mergeBooks(data.getEntries());
                    }
                }
            }
        });
        presenter.start(new Bundle());
    }

    public void cancelRequest() {
        if (presenter != null) {
            presenter.cancel();
            presenter = null;
        }
    }
}
