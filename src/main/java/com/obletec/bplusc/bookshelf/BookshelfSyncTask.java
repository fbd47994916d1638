/*
 * Sends one add-bookmark request with the book's chapter and position to the server through
 * AddBookmarkPresenter.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.presenter.AddBookmarkPresenter;
import com.solraren.client.R;

/**
 * 把书架上一本书的阅读位置同步到服务器（添加用户书签）。
 */
public class BookshelfSyncTask {
    /**
     * The request uses this application context, while the result toast uses the context passed to
     * startSync.
     */
    private Context appContext;

    public BookshelfSyncTask(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * @param handler 接收同步结果（what为5），为null时按showResult提示结果
     * @param position 章节内的阅读位置
     * @param showResult 是否提示同步结果
     */
    public void startSync(final Context context, Handler handler, String contentId, int position,
            String chapterId, final boolean showResult) {
        // A handler made here binds to the calling thread's Looper, so that thread must have one;
        // with a null handler and showResult false the presenter gets null and nothing is shown.
        if (handler == null && showResult) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // arg1 of 0 counts as success; any other value shows the failure text.
                    Toast.makeText(context, msg.arg1 == 0 ? R.string.bookshelf_sync_success
                            : R.string.bookshelf_sync_failed, Toast.LENGTH_SHORT).show();
                }
            };
        }
        Bundle bundle = new Bundle();
        bundle.putString("contentID", contentId);
        bundle.putString("chapterID", chapterId);
        bundle.putInt("position", position);
        bundle.putInt("isResponse", 0);
        new AddBookmarkPresenter(appContext, handler).sendRequest(bundle);
    }
}
