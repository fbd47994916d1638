/*
 * Runs on ApkDownloadQueue's thread and keeps the current download's request, data, type,
 * callback, url and suffix on the queue's fields, so later pause and delete messages act on the
 * last download. Each range message sends one request, saves the stream on success, then
 * broadcasts the data; the stored callback hears only when the status leaves STARTING.
 */
package com.obletec.bplusc.httpservice.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.util.Logger;
import com.solraren.client.httpservice.aidl.ICallBack;

/**
 * Handles the messages of ApkDownloadQueue's thread: 888888 delete, 777777 pause, 999999 pause
 * all, and any other what (url.hashCode() or 0 for a follow-up range) one range of a download.
 */
class ApkDownloadCallback implements Handler.Callback {

    final ApkDownloadQueue queue;

    ApkDownloadCallback(ApkDownloadQueue downloadQueue) {
        queue = downloadQueue;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 888888:
            // A delete that no running range consumed: the last download's file is removed.
            if (queue.consumeDeleteRequest() && queue.downloadData != null) {
                HttpUtils.deleteFile(queue.downloadData.filePath);
            }
            return true;
        case 777777:
            // The running range has stopped by now; the flag is cleared so the next download
            // is not stopped at once.
            ApkDownloadQueue.paused = false;
            stopCurrent();
            return true;
        case 999999:
            // Drops every queued download, then reports the current one paused.
            msg.getTarget().removeCallbacksAndMessages(null);
            ApkDownloadQueue.allPaused = false;
            stopCurrent();
            return true;
        default:
            break;
        }

        Bundle data = msg.getData();
        downloadContent request = data == null ? null
                : (downloadContent) data.getSerializable("download");
        // Returning false lets the Handler fall through to its own handleMessage for messages
        // without a download request.
        if (request == null || request.getmDownloadData() == null) {
            return false;
        }
        queue.request = request;
        queue.downloadData = request.getmDownloadData();
        queue.downloadType = request.getRequestMsgType();
        // the message of the next item carries no callback; the last one is kept
        if (msg.obj != null) {
            queue.callBack = (ICallBack) msg.obj;
        }
        queue.url = queue.downloadData.url;
        queue.fileSuffix = getSuffix(queue.url);

        // A failed request marks the download failed, unless its status is already finished.
        if (queue.sendDownloadRequest()) {
            queue.saveDownloadStream();
        } else if (queue.downloadData.status != DownloadState.DOWNLOAD_FINISH.ordinal()) {
            queue.updateStatus(DownloadState.DOWNLOAD_FAIL);
        }
        // A delete request still runs its range first; the file is removed afterwards.
        if (queue.downloadType == DownloadAction.DOWNLOAD_APK_DELETE) {
            HttpUtils.deleteFile(queue.downloadData.filePath);
        }
        Logger.debug("HttpDownloadAPKQueue", "range done, status is " + queue.downloadData.status);
        // Every range is broadcast, including ones that leave the download in progress.
        queue.broadcastDownloadData(queue.downloadData);
        // the caller hears only of the end: finished, paused, deleted or failed
        if (queue.downloadData.status != DownloadState.DOWNLOAD_STARTING.ordinal()) {
            queue.replyToCallBack(queue.request, queue.callBack);
        }
        return true;
    }

    /**
     * Marks the current download paused and tells the listeners.
     */
    private void stopCurrent() {
        // Nothing is reported when no download has run yet or the last one already finished.
        if (queue.downloadData != null && queue.request != null
                && queue.downloadData.status != DownloadState.DOWNLOAD_FINISH.ordinal()) {
            queue.updateStatus(DownloadState.DOWNLOAD_PAUSE);
            queue.broadcastDownloadData(queue.downloadData);
            queue.replyToCallBack(queue.request, queue.callBack);
        }
    }

    /**
     * The file extension of the url, "apk" when it has none.
     */
    private String getSuffix(String url) {
        // Worked example: "dl/b.zip?x=1" keeps "dl/b.zip" and returns "zip"; "a.b/c" has its dot
        // before the last slash and "f.abcde" a five-letter extension, so both give "apk".
        String path = url == null ? "" : url.split("\\?")[0];
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/') || path.length() - dot > 5) {
            return "apk";
        }
        return path.substring(dot + 1);
    }
}
