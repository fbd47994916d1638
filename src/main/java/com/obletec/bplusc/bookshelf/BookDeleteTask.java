/*
 * Deletes shelf books in three steps: a confirmation dialog, then queued downloads cancelled on
 * the calling thread, then record and file deletion on a worker thread. Control returns to the
 * main thread to clear the running flag, notify whichever callback the constructor set and
 * broadcast a shelf refresh. The static running flag is shared by all instances, so the shelf can
 * tell a deletion is in progress without holding a reference.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.obletec.bplusc.book.ShelfBookmarkManager;
import com.obletec.bplusc.book.SystemBookmarkManager;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.view.DismissCallback;
import com.solraren.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除书架上的书：用户确认后在后台删除记录（下载的书连同文件），完成后通知回调并刷新书架。
 */
public class BookDeleteTask {
    /** 删除进行中，书架此时不处理下载状态的更新 */
    private static volatile boolean running;

    /**
     * Used for string lookup, the dialog, download requests and the final broadcast.
     */
    private Context context;
    /**
     * Only one of these two callbacks is set, depending on the constructor; onDeleted null-checks
     * both.
     */
    private ArrangerListener arrangerListener;
    private DismissCallback dismissCallback;

    /**
     * 整理模式下删除，完成后结束整理
     */
    public BookDeleteTask(Context context, ArrangerListener listener) {
        this.context = context;
        this.arrangerListener = listener;
    }

    /**
     * 长按面板中删除一本书，完成后通知面板的回调
     */
    public BookDeleteTask(Context context, DismissCallback callback) {
        this.context = context;
        this.dismissCallback = callback;
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * 确认后删除整理模式下选中的书
     */
    public void deleteBooks(List books, String message) {
        if (books.size() == 0) {
            return;
        }
        confirm(message, books);
    }

    /**
     * A one-book list built here shares the same confirm and start path as batch deletion.
     */
    public void delete(BookShelfItem item) {
        List books = new ArrayList();
        books.add(item);
        confirm(context.getString(R.string.delete_book_confirm), books);
    }

    /**
     * Books are deleted only from the positive button, and the dialog is dismissed before work
     * starts; cancel just closes it.
     */
    private void confirm(String message, final List books) {
        final ReaderDialog dialog = new ReaderDialog(context, 0, 2);
        dialog.setTitleText(R.string.book_reader_exit_remind);
        dialog.setMessageText(message);
        dialog.setPositiveButton(R.string.button_confirm, new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                start(books);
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
     * Runs on the main thread from the click listener; running goes true here and stays true until
     * the posted runnable clears it, even if deleteItem is slow.
     */
    private void start(final List books) {
        running = true;
        // 下载中的任务先从下载队列中删除
        for (int i = 0; i < books.size(); i++) {
            BookShelfItem item = (BookShelfItem) books.get(i);
            BookInfo book = item.bookInfo;
            // Only downloaded books (shelfType 3) still starting or waiting get a DOWNLOAD_DELETE
            // request; finished or paused downloads skip straight to record deletion.
            if (item.shelfType == 3 && (book.downloadState == DownloadState.DOWNLOAD_STARTING.ordinal()
                    || book.downloadState == DownloadState.DOWNLOAD_WAIT.ordinal())) {
                Bundle bundle = new Bundle();
                bundle.putString("url", book.downloadUrl);
                bundle.putSerializable("downloadData", book);
                new DownloadTask(context, null, DownloadAction.DOWNLOAD_DELETE).sendRequest(bundle);
            }
        }
        // Bound to the main looper so the completion steps touch UI callbacks on the UI thread,
        // whatever thread the worker runs on.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                for (int i = 0; i < books.size(); i++) {
                    deleteItem((BookShelfItem) books.get(i));
                }
                // Posted only after every item is processed, so callbacks fire once per batch.
                mainHandler.post(new Runnable() {
                    public void run() {
                        running = false;
                        onDeleted();
                    }
                });
            }
        }).start();
    }

    /**
     * 按书在书架上的来源删除：下载的书删除下载记录和文件，书签删除书签
     */
    private void deleteItem(BookShelfItem item) {
        BookInfo book = item.bookInfo;
        switch (item.shelfType) {
            case 1:
                SystemBookmarkManager.getInstance().deleteByKey(book.contentId);
                break;
            case 2:
                ShelfBookmarkManager.getInstance().deleteByKey(book.contentId);
                break;
            case 3:
            case 4:
                BookShelfDao.getInstance().deleteBook(book);
                ShelfBookmarkManager.getInstance().deleteByKey(book.contentId);
                break;
            default:
                break;
        }
    }

    /**
     * Finishing arrange mode comes before the broadcast, so the refreshed shelf is drawn outside
     * arrange mode.
     */
    private void onDeleted() {
        if (arrangerListener != null) {
            arrangerListener.onFinish();
        }
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
        context.sendBroadcast(new Intent("refresh_bookshelf_broadcast"));
    }
}
