/*
 * Sends one download-start request per chapter id, in array order, on this thread; each request
 * carries a fresh BookInfo with the content id, that chapter id and the content type under
 * "downloadData".
 */
package com.obletec.bplusc.download;

import android.os.Bundle;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.util.ContextUtil;
import com.obletec.bplusc.util.Logger;

/**
 * 章节下载线程：逐章发出下载请求
 */
public class ChapterDownloadThread extends Thread {

    private final String contentId;

    private final String[] chapterIds;

    private final String contentType;

    public ChapterDownloadThread(String contentId, String chapterId, String contentType) {
        this.contentId = contentId;
        // The single chapter is wrapped in a one-element array so run can treat both constructors
        // alike.
        this.chapterIds = new String[] { chapterId };
        this.contentType = contentType;
    }

    public ChapterDownloadThread(String contentId, String[] chapterIds) {
        this.contentId = contentId;
        this.chapterIds = chapterIds;
        // The array constructor gives no content type, so every BookInfo it builds has contentType
        // null.
        this.contentType = null;
    }

    @Override
    public void run() {
        for (String chapterId : chapterIds) {
            Logger.debug("ChapterDownloadThread", "download " + contentId + "/" + chapterId);
            BookInfo book = new BookInfo();
            book.contentId = contentId;
            book.chapterId = chapterId;
            book.contentType = contentType;
            Bundle bundle = new Bundle();
            bundle.putSerializable("downloadData", book);
            new DownloadTask(ContextUtil.getContext(), null, DownloadAction.DOWNLOAD_START).sendRequest(bundle);
        }
    }
}
