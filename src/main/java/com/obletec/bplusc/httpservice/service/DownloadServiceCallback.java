/*
 * Handles responses to download requests on the service's handler. It stores the reported book as
 * the service's currentDownload, updates its database row, starts follow-up requests on completion
 * and broadcasts results. The request type picks the branch: deletes remove data and return early,
 * pauses with fascicles and fascicle starts rewrite the row with its parts, and other types
 * rewrite the plain row. Broadcasts are batched through the service's pendingDownloads list using
 * the flushBatch flag that BatchDownloadTask sets, and once the static release flag is on, a
 * record marked stopOnIdle can stop the service or the whole app.
 */
package com.obletec.bplusc.httpservice.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.book.CleanupStore;
import com.obletec.bplusc.book.SystemBookmarkManager;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.daoframework.SystemBookmark;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;

import java.util.ArrayList;

/**
 * 下载服务处理回调
 * */
class DownloadServiceCallback implements Handler.Callback {

    /**
     * 回调所对应的服务
     * */
    final DownloadContentService service;

    /**
     * 构造器
     * @param downloadService 下载服务
     * */
    DownloadServiceCallback(final DownloadContentService downloadService) {
        service = downloadService;
    }

    @Override
    public boolean handleMessage(final Message msg) {
        // One bundle collects the download data for the final broadcast; branches that return
        // early never broadcast it.
        Bundle _bundle = new Bundle();
        boolean handled = false;

        do {
            switch (msg.what) {
            // Message code 999999 broadcasts a pause-all with the code stored under pauseAll and
            // leaves handled false.
            case 999999:
                _bundle.putInt("pauseAll", msg.what);
                service.broadcastAction(_bundle,
                        DownloadAction.DOWNLOAD_ALL_PAUSE);
                break;

            default:
                if (msg.getData() == null) {
                    break;
                }
                // The payload must be a downloadContent stored under the download key; any other
                // type throws ClassCastException.
                downloadContent _download = (downloadContent) msg.getData()
                        .getSerializable("download");
                if (null == _download) {
                    break;
                }
                // currentDownload is shared service state that stays set after this message, and
                // every branch below reads and writes it.
                service.currentDownload = _download.getmDownloadData();
                if (service.currentDownload == null) {
                    break;
                }

                service.currentDownload.persisted = true;

                DownloadAction _msgType = _download.getRequestMsgType();
                // downloadState must be a valid DownloadState ordinal, or the array lookup throws.
                DownloadState status = DownloadState.values()[service.currentDownload.downloadState];
                switch (_msgType) {
                case DOWNLOAD_PAUSE:
                case DOWNLOAD_PLUGIN_PAUSE:
                    Logger.debug("trace_11",
                            "at ServiceCallback data total is "
                                    + service.currentDownload.total);
                    // Fascicle books take the dbId of the stored record before updateTaskWithParts, so
                    // the existing row is updated.
                    if ((service.currentDownload.fascicles != null)
                            && (service.currentDownload.fascicles.size() > 0)) {
                        BookInfo byBookUrl = service.downloadDao
                                .findByContentAndChapter(
                                        service.currentDownload.contentId,
                                        service.currentDownload.chapterId);
                        if (byBookUrl != null) {
                            service.currentDownload.id = byBookUrl.id;
                            Logger.debug("trace_3", "update download fascicle ID");
                        }
                        service.currentDownload.persisted = true;
                        service.downloadDao
                                .updateTaskWithParts(service.currentDownload);
                    }
                    // Pauses always notify the service, whether or not the book has fascicles.
                    service.onDownloadUpdated(service.currentDownload);
                    _bundle.putSerializable("downloadData",
                            service.currentDownload);
                    break;
                case DOWNLOAD_ALL_PAUSE:
                    if (_msgType != DownloadAction.DOWNLOAD_UPDATE) {
                        // A pause-all for a record with no bookKey returns false with no database
                        // write, result dispatch or broadcast.
                        if (service.currentDownload.bookKey == null) {
                            return false;
                        }
                        if ((service.currentDownload.fascicles != null)
                                && (service.currentDownload.fascicles.size() > 0)) {
                            BookInfo byBookUrl = service.downloadDao
                                    .findByContentAndChapter(
                                            service.currentDownload.contentId,
                                            service.currentDownload.chapterId);
                            if (byBookUrl != null) {
                                service.currentDownload.id = byBookUrl.id;
                                Logger.debug("trace_3",
                                        "update download fascicle ID");
                            }
                            service.currentDownload.persisted = true;
                            service.downloadDao
                                    .updateTaskWithParts(service.currentDownload);
                        }
                        service.onDownloadUpdated(service.currentDownload);
                        _bundle.putSerializable("downloadData",
                                service.currentDownload);
                    }
                    break;

                // Starts only put the record into the broadcast bundle; the shared steps below do
                // the database write.
                case DOWNLOAD_START:
                case DOWNLOAD_PLUGIN:
                    service.currentDownload.persisted = true;
                    _bundle.putSerializable("downloadData",
                            service.currentDownload);
                    break;
                case DOWNLOAD_UPDATE:
                    _bundle.putSerializable("downloadData",
                            service.currentDownload);
                    break;
                // Delete clears the stored data and the file, dispatches the result and returns
                // true without any broadcast.
                case DOWNLOAD_DELETE:
                    CleanupStore store = CleanupStore.getInstance();
                    store.cleanup(Long.valueOf(service.currentDownload.id),
                            service.currentDownload.contentId);

                    HttpUtils.deleteFile(service.currentDownload.filePath);
                    Logger.debug("dl.d",
                            "[DownloadContentService] _data.localPath = "
                                    + service.currentDownload.filePath);
                    Logger.debug("trace_6",
                            "downloadService delete local db and file, localPath is "
                                    + service.currentDownload.filePath);
                    Logger.debug("trace_6",
                            "downloadService delete local db and file, data id is "
                                    + service.currentDownload.id);
                    DownloadContentService.dispatchDownloadResult(service, _msgType, status);
                    return true;
                case DOWNLOAD_START_FASCICLE:
                    _bundle.putSerializable("downloadData",
                            service.currentDownload);
                    break;
                // Plugin deletes only remove the file; no result is dispatched and nothing is
                // broadcast.
                case DOWNLOAD_PLUGIN_DELETE:
                    HttpUtils.deleteFile(service.currentDownload.filePath);
                    return true;
                default:
                    break;
                }

                // Update requests skip the database write. Plugin and plugin-pause requests skip
                // it too, but still go through the completion step.
                if (_msgType != DownloadAction.DOWNLOAD_UPDATE) {
                    if ((_msgType != DownloadAction.DOWNLOAD_PLUGIN)
                            && (_msgType != DownloadAction.DOWNLOAD_PLUGIN_PAUSE)) {
                        // Fascicle starts reuse the stored row id and rewrite the row with its
                        // parts.
                        if (_msgType == DownloadAction.DOWNLOAD_START_FASCICLE) {
                            BookInfo bookInfo = service.downloadDao
                                    .findByContentAndChapter(
                                            service.currentDownload.contentId,
                                            service.currentDownload.chapterId);
                            if (bookInfo != null) {
                                service.currentDownload.id = bookInfo.id;
                                Logger.debug("trace_3",
                                        "update download fascicle ID");
                            }
                            service.currentDownload.persisted = true;
                            service.downloadDao
                                    .updateTaskWithParts(service.currentDownload);
                        } else {
                            // Plain records reuse the stored row id when one exists, so updateTask
                            // rewrites that row.
                            BookInfo bookInfo = service.downloadDao
                                    .findByContentAndChapter(
                                            service.currentDownload.contentId,
                                            service.currentDownload.chapterId);
                            // On completion, a system bookmark with free flag "1" sets freeFlag to
                            // "1" on the looked-up record.
                            if (status == DownloadState.DOWNLOAD_FINISH) {
                                SystemBookmark systemBookmarkByContentId =
                                        SystemBookmarkManager
                                                .getInstance().findByKey(
                                                        service.currentDownload.contentId);
                                if ((systemBookmarkByContentId != null)
                                        && (bookInfo != null)
                                        && ("1".equals(systemBookmarkByContentId
                                                .getFreeFlag()))) {
                                    bookInfo.freeFlag = "1";
                                }
                            }
                            if (bookInfo != null) {
                                service.currentDownload.id = bookInfo.id;
                            }
                            service.currentDownload.persisted = true;
                            service.downloadDao.updateTask(service.currentDownload);
                        }
                    }
                    // Completed downloads of type 5 request both content and chapter info, type 2
                    // requests only chapter info, and then the service is notified.
                    if (status == DownloadState.DOWNLOAD_FINISH) {
                        if ("5".equalsIgnoreCase(service.currentDownload.contentType)) {
                            Logger.verbose(
                                    "DownloadContentService",
                                    "is listeningbook, request extra info");
                            String contentId = service.currentDownload.contentId;
                            String chapterId = service.currentDownload.chapterId;
                            service.startContentDownload(service.currentDownload);
                            service.startChapterDownload(service.currentDownload);
                        }
                        if ("2".equalsIgnoreCase(service.currentDownload.contentType)) {
                            Logger.verbose("DownloadContentService",
                                    "is comic, request chapterinfo");
                            service.startChapterDownload(service.currentDownload);
                        }
                        Logger.debug("trace_3", "download finish notify UI");
                        service.onDownloadUpdated(service.currentDownload);
                    }
                } else {
                    // A finished update request removes a cache file at a fixed path.
                    if (status == DownloadState.DOWNLOAD_FINISH) {
                        HttpUtils.deleteFile("/data/data/com.solraren.client/cache/books/_update.cfg");
                    }
                }
                // Every type that did not return above dispatches its result before the broadcast.
                DownloadContentService.dispatchDownloadResult(service, _msgType, status);

                DownloadAction _action = _msgType;
                // Type 7 content is broadcast under DOWNLOAD_START_NEWSPAPER instead of the
                // request type, while the dispatch above still used the request type.
                if ("7".equals(service.currentDownload.contentType)) {
                    _action = DownloadAction.DOWNLOAD_START_NEWSPAPER;
                }
                Logger.debug("trace_8", "download status is "
                        + service.currentDownload.downloadState
                        + " download chapterName is "
                        + service.currentDownload.chapterName);
                // 未到批量通知点的条目先缓存，到通知点时一并广播
                if (service.currentDownload.flushBatch) {
                    // At a flush point, the buffered records go out together under
                    // downloadDataList, as a shallow clone so that clearing the shared list leaves
                    // the broadcast copy intact. If 25 batch messages arrive in list order, the
                    // first flushes alone, the next nine are buffered and leave with the eleventh,
                    // and so on.
                    if ((service.pendingDownloads != null)
                            && (service.pendingDownloads.size() != 0)) {
                        ArrayList<BookInfo> downCopy 
                            = (ArrayList<BookInfo>) service.pendingDownloads.clone();
                        service.pendingDownloads.clear();
                        _bundle.putSerializable("downloadDataList", downCopy);
                    }
                    // The broadcast also carries this record's own downloadData wherever the
                    // branch above set it.
                    service.broadcastAction(_bundle, _action);
                } else {
                    // A buffered record is flagged, so any later message for the same object
                    // broadcasts at once.
                    service.pendingDownloads.add(service.currentDownload);
                    service.currentDownload.flushBatch = true;
                }

                // Once the static release flag is set, a message for a stopOnIdle record ends
                // work: types 5 and 2 mark content done and let stopIfAllDone decide, while other
                // types stop the service and exit the app.
                if (DownloadContentService.shouldReleaseResources 
                        && service.currentDownload.stopOnIdle) {
                    Logger.info("devtrace", "noTaskInDownloadQueue, will stop app");
                    if ("5".equalsIgnoreCase(service.currentDownload.contentType) 
                            || "2"
                            .equalsIgnoreCase(service.currentDownload.contentType)) {
                        service.contentDone = true;
                        service.stopIfAllDone();
                    } else {
                        // stopOnIdle is cleared first, so a later message for this object does not
                        // stop again.
                        service.currentDownload.stopOnIdle = false;
                        service.stopSelf();
                        DeviceInfo.exitApp();
                    }
                }
                // Only messages that reach this point report handled as true.
                handled = true;
                break;

            } // outside switch

            break;

        } while (false);
        return handled;
    }
}
