/*
 * Single entry point for downloads: a new book is wrapped into a bundle for
 * DownloadContentController, while an action on an existing task becomes a DownloadTask request.
 * The contentId overload fills a fresh BookInfo from the shelf copy before starting, and
 * requestDownload and sendAction only forward to startDownload and handleAction.
 */
package com.obletec.bplusc.downloadmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.presenter.DownloadTask;

import java.util.ArrayList;

/**
 * 下载入口：新的下载交给下载控制器创建任务，已有任务的开始、暂停、删除直接发给下载服务。
 */
public class DownloadManager {
    private static DownloadManager instance;

    /**
     * Lazily creates the one instance; synchronized so two threads cannot each build one.
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    private DownloadManager() {
    }

    /**
     * 为一本书创建下载任务
     *
     * @param downloadType 1 单本下载，2 带分册的下载
     * @param handler 结果回调，为null时控制器显示加载框
     */
    public void startDownload(Context context, BookInfo book, Handler handler, int downloadType) {
        // The controller reads a list under "datas" even though only this one book is added.
        ArrayList list = new ArrayList();
        list.add(book);
        Bundle bundle = new Bundle();
        bundle.putSerializable("datas", list);
        bundle.putString("contentType", book.contentType);
        bundle.putInt("DownloadType", downloadType);
        DownloadContentController.getInstance(context).startDownloadWithHandler(bundle, handler);
    }

    /**
     * 按内容ID重新下载书架上的一本书，保留书架上的书名、作者、类型、封面和所在文件夹
     */
    public void startDownload(Context context, String contentId) {
        BookInfo book = new BookInfo();
        book.contentId = contentId;
        // When the shelf has no entry for the id, the request goes out with only the content id
        // set.
        BookInfo shelfBook = LocalMainActivity.getInstance().getBookShelfController().getShelfView().getDownloadBook(contentId);
        if (shelfBook != null) {
            book.bookName = shelfBook.bookName;
            book.author = shelfBook.author;
            book.contentType = shelfBook.contentType;
            book.md5 = shelfBook.md5;
            book.quality = shelfBook.quality;
            book.section = shelfBook.section;
        }
        // A null handler and type 1 start it as a single-book download.
        startDownload(context, book, null, 1);
    }

    public void requestDownload(Context context, BookInfo book, Handler handler, int downloadType) {
        startDownload(context, book, handler, downloadType);
    }

    /**
     * 对已有任务执行操作；全部暂停时book为null
     */
    public void handleAction(Context context, BookInfo book, DownloadAction action) {
        // With a null book the request is sent with a null bundle, which is how pause-all reaches
        // the service.
        Bundle bundle = null;
        if (book != null) {
            bundle = new Bundle();
            bundle.putString("url", book.downloadUrl);
            bundle.putSerializable("downloadData", book);
        }
        new DownloadTask(context, null, action).sendRequest(bundle);
    }

    public void sendAction(Context context, BookInfo book, DownloadAction action) {
        handleAction(context, book, action);
    }
}
