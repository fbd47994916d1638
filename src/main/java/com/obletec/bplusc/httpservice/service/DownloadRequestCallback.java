/*
 * Takes download requests posted to the service's handler, records them in the download database,
 * and passes them on to RequestDispatcher. Each message must carry a downloadContent under
 * download_req. handleMessage first short-circuits requests whose content is already downloaded on
 * disk, then, by request type, sets the book's state, inserts or reuses the stored row, merges
 * fascicle lists and broadcasts new records through the service. The request object is given the
 * resulting book before it is sent with the service's serviceHandler and the service as callback,
 * so later stages see the stored id.
 */
package com.obletec.bplusc.httpservice.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.book.FascicleStore;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.book.model.DownloadChapterItem;
import com.obletec.bplusc.daoframework.FascicleInfo;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.httpservice.download.RequestDispatcher;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 业务下载请求处理回调
 * */
class DownloadRequestCallback implements Handler.Callback {

    /**
     * 处理服务
     * */
    final DownloadContentService service;

    /**
     * 构造器
     * @param downloadService 处理下载服务
     * */
    DownloadRequestCallback(final DownloadContentService downloadService) {
        service = downloadService;
    }

    @Override
    public boolean handleMessage(Message msg) {
        BookInfo mDownloadData = null;
        BookInfo remoteinfo = null;
        Bundle _bundle = null;

        // The do/while(false) lets each failed check break out before dispatch, so a message
        // without a usable request is dropped silently.
        do {
            if (msg == null) {
                break;
            }
            Bundle data = msg.getData();
            if (null == data) {
                break;
            }
            Serializable ipData = data
                    .getSerializable("download_req");
            if (null == ipData) {
                break;
            }
            // Only downloadContent requests are handled; any other serializable under download_req
            // is ignored.
            if (!(ipData instanceof downloadContent)) {
                break;
            }
            downloadContent download = (downloadContent) ipData;
            mDownloadData = download.getmDownloadData();
            DownloadAction reqMsgType = download.getRequestMsgType();
            // Update, pause-all and fascicle-start requests skip the finished-download lookup, so
            // remoteinfo stays null for them.
            if (reqMsgType != DownloadAction.DOWNLOAD_UPDATE
                    && reqMsgType != DownloadAction.DOWNLOAD_ALL_PAUSE
                    && reqMsgType != DownloadAction.DOWNLOAD_START_FASCICLE) {
                // Content type 1 is looked up by content id alone and other types by content and
                // chapter, so a type-1 book matches whatever its chapter.
                if (mDownloadData.contentType != null
                        && mDownloadData.contentType.equals("1")) {
                    remoteinfo = service.downloadDao
                            .findByContentAndChapter(mDownloadData.contentId, null);
                } else {
                    remoteinfo = service.downloadDao
                            .findByContentAndChapter(mDownloadData.contentId,
                                    mDownloadData.chapterId);
                }

                // 本地已下载完成且文件存在时，直接通知完成
                if ((remoteinfo != null)
                        && (remoteinfo.filePath != null)
                        && (new File(remoteinfo.filePath)).exists()
                        && remoteinfo.downloadState == DownloadState.DOWNLOAD_FINISH
                                .ordinal()) {
                    // The stored record, not the incoming one, is broadcast as a start, so
                    // listeners get its path and id.
                    _bundle = new Bundle();
                    remoteinfo.persisted = true;
                    _bundle.putSerializable("downloadData",
                            remoteinfo);
                    service.broadcastAction(_bundle,
                            DownloadAction.DOWNLOAD_START);
                    // Returning before RequestDispatcher.send means a download that is finished on
                    // disk is not fetched again.
                    return false;
                }

            }

            switch (download.getRequestMsgType()) {
            case DOWNLOAD_START:
                mDownloadData.downloadState = DownloadState.DOWNLOAD_STARTING
                        .ordinal();
                // For types 5, 2 and 6, the first start only sets firstNotified and leaves
                // startTime at 0, so startTime is stamped on the next start of the same object;
                // other types are stamped at once.
                if (mDownloadData.startTime == 0) {
                    if (mDownloadData.contentType != null
                            && (mDownloadData.contentType.equalsIgnoreCase("5")
                                    || mDownloadData.contentType.equalsIgnoreCase("2") || mDownloadData.contentType
                                        .equalsIgnoreCase("6"))
                            && !mDownloadData.firstNotified) {
                        mDownloadData.firstNotified = true;
                    } else {
                        mDownloadData.startTime = System.currentTimeMillis();
                    }
                }
                Logger.debug("trace_8", "download start ! download status is "
                        + mDownloadData.downloadState + "contentName is "
                        + mDownloadData.bookName + " chapterName is "
                        + mDownloadData.chapterName);
                // No stored row, so a new one is inserted. If getTaskByKey finds nothing for the
                // content id, this is the first row for that content, which forces a broadcast.
                if (remoteinfo == null) {
                    boolean shouldNotify = false;
                    BookInfo infoById = service.downloadDao
                            .getTaskByKey(mDownloadData.contentId);
                    if (infoById == null) {
                        shouldNotify = true;
                    }
                    mDownloadData.persisted = true;
                    Logger.info("devtrace", "download insert db   contentname is :"
                            + mDownloadData.bookName
                            + "   chapter name is :" + mDownloadData.chapterName);

                    // The row id returned by the DAO is narrowed to int.
                    mDownloadData.id = (int) service.downloadDao
                            .insertTask(mDownloadData);
                    _bundle = new Bundle();
                    // db_type 1 goes with each broadcast of a freshly inserted record.
                    _bundle.putInt("db_type", 1);
                    _bundle.putSerializable("downloadData",
                            mDownloadData);
                    Logger.debug("trace_8",
                            "insert DB ! download status is "
                                    + mDownloadData.downloadState
                                    + " chapterName is " + mDownloadData.chapterName);

                    // Flexible requests broadcast even when other rows for the content already
                    // exist.
                    if (download.getIsFlexible() || shouldNotify) {
                        Logger.debug("devtrace", "preset book start download");
                        service.broadcastAction(_bundle,
                                DownloadAction.DOWNLOAD_START);
                    }
                } else {
                    // Existing row: mark it persisted in the database once, and give the incoming
                    // book its id so later updates hit the same row.
                    if (!remoteinfo.persisted) {
                        remoteinfo.persisted = true;
                        service.downloadDao.updateTask(remoteinfo);
                    }
                    mDownloadData.id = remoteinfo.id;
                }
                // The state is reset to ordinal 0 after the STARTING value set above, and the
                // request carries this book to the dispatcher.
                mDownloadData.downloadState = 0;
                ((downloadContent) ipData).setmDownloadData(mDownloadData);
                service.onDownloadUpdated(mDownloadData);
                break;
            case DOWNLOAD_PAUSE:
                mDownloadData.downloadState = DownloadState.DOWNLOAD_PAUSE
                        .ordinal();// 当前业务下载状态为暂停状态
                break;
            case DOWNLOAD_START_FASCICLE:
                // A book not yet persisted has its FascicleStore entries for this content id
                // removed before the merge.
                if (!mDownloadData.persisted) {
                    FascicleStore.getInstance().deleteByKey(mDownloadData.contentId);
                }
                BookInfo fascicleInfo = service.downloadDao
                        .getTaskWithParts(mDownloadData.contentId);
                // Existing record: merge incoming fascicles by name. For stored [A, B] and
                // incoming [B, C], B gains cover, type and creation time if it had no cover, and C
                // is inserted as a part and appended, leaving [A, B, C].
                if (fascicleInfo != null) {
                    boolean isCacheEmpty = true;
                    List<DownloadChapterItem> newDownloadList = mDownloadData.fascicles;
                    List<DownloadChapterItem> fascicleList = fascicleInfo.fascicles;

                    for (DownloadChapterItem d : newDownloadList) {
                        String fascicleName = d.fascicleName;
                        // 已有同名分册时补全信息，否则作为新分册插入
                        for (DownloadChapterItem fascicle : fascicleList) {
                            if (fascicle.fascicleName.equals(fascicleName)) {
                                // Only a stored fascicle without a cover is filled in and saved to
                                // FascicleStore; one with a cover is left as is but still counts
                                // as found.
                                if (fascicle.fascicleCover == null) {
                                    fascicle.fascicleCover = d.fascicleCover;
                                    fascicle.fascicleType = d.fascicleType;
                                    fascicle.createTime = d.createTime;
                                    FascicleInfo info = new FascicleInfo();
                                    info.setFascicleId(fascicle.contentId);
                                    info.setFascicleName(fascicle.fascicleName);
                                    info.setFascicleType(fascicle.fascicleType);
                                    info.setFascicleUrl(fascicle.fascicleUrl);
                                    info.setFascicleCover(fascicle.fascicleCover);
                                    info.setId(Long.valueOf(fascicle.id));
                                    // createTime is parsed only when it is non-blank, while
                                    // updateTime and summary are converted unconditionally.
                                    if (!StringUtil.isBlank(fascicle.createTime)) {
                                        info.setCreateTime(Long
                                                .valueOf(fascicle.createTime));
                                    }
                                    info.setUpdateTime(Long
                                            .valueOf(fascicle.updateTime));
                                    info.setSummary(String
                                            .valueOf(fascicle.summary));
                                    info.setTag(fascicle.tag);
                                    FascicleStore.getInstance().save(info);
                                }
                                isCacheEmpty = false;
                                break;
                            }
                        }

                        if (isCacheEmpty) {
                            d.contentId = mDownloadData.contentId;
                            service.downloadDao.insertPart(d);
                            fascicleList.add(d);
                        }
                        // Reset so each incoming fascicle is judged on its own.
                        isCacheEmpty = true;
                    }
                    // The stored record, with the merged list and the incoming total, chapter id
                    // and chapter name, replaces the incoming book in the request.
                    fascicleInfo.fascicles = fascicleList;
                    fascicleInfo.total = mDownloadData.total;
                    fascicleInfo.chapterId = mDownloadData.chapterId;
                    fascicleInfo.chapterName = mDownloadData.chapterName;
                    ((downloadContent) ipData).setmDownloadData(fascicleInfo);
                } else {
                    // No stored record: stamp the start time if it is unset, point downloadUrl at
                    // the first fascicle, and insert the book with its parts.
                    if (mDownloadData.startTime == 0) {
                        mDownloadData.startTime = System.currentTimeMillis();
                    }
                    mDownloadData.downloadUrl = service
                            .getFirstFascicleId(mDownloadData);
                    mDownloadData.persisted = true;
                    // The returned row id is converted to long and then narrowed to int.
                    mDownloadData.id = (int) (long) service.downloadDao
                            .insertTaskWithParts(mDownloadData);
                    ((downloadContent) ipData).setmDownloadData(mDownloadData);

                    _bundle = new Bundle();
                    _bundle.putInt("db_type", 1);
                    _bundle.putSerializable("downloadData",
                            mDownloadData);
                    Logger.debug("trace_8",
                            "insert DB ! download status is "
                                    + mDownloadData.downloadState
                                    + " chapterName is " + mDownloadData.chapterName);
                    service.broadcastAction(_bundle,
                            DownloadAction.DOWNLOAD_START_FASCICLE);
                }
                // The incoming book is marked starting and reported to the service in both
                // branches.
                mDownloadData.downloadState = DownloadState.DOWNLOAD_STARTING
                        .ordinal();
                service.onDownloadUpdated(mDownloadData);
                break;

            case DOWNLOAD_UPDATE:
                // Update requests use state 0 and a fixed id, the negated hash code of the literal
                // "update", which is the same on every run because String.hashCode is fully
                // specified.
                mDownloadData.downloadState = 0;
                mDownloadData.id = -"update".hashCode();
                ((downloadContent) ipData).setmDownloadData(mDownloadData);
                break;
            default:
                break;
            } // switch

            // Every request type reaches this line except the finished-download shortcut;
            // responses come back on the service handler.
            RequestDispatcher.getInstance().send((NativeRequest) ipData,
                    service.serviceHandler, service);

            break;

        } while (false);
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
