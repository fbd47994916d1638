/*
 * Background service that accepts download requests from start intents, passes them to a work
 * thread and reports their outcomes. onStartCommand wraps the serialized "download" extra in a
 * Message for workHandler, and a broadcast receiver takes the ack and offline-download actions.
 * handleDownloadResult maps the current download's action and state to an ack sent through
 * AckRequest and returns a result code. Content and chapter presenter responses arrive on
 * callbackHandler and update the descriptions of stored tasks. The three done flags are shared
 * state: stopIfAllDone stops the service and releases device info only when all three are true.
 */
package com.obletec.bplusc.httpservice.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.obletec.bplusc.book.DownloadDataManager;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.book.model.DownloadChapterItem;
import com.obletec.bplusc.daoframework.DownloadDao;
import com.obletec.bplusc.download.listener.DataListener;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.presenter.AckRequest;
import com.obletec.bplusc.presenter.ChapterInfoPresenter;
import com.obletec.bplusc.presenter.CatalogPresenter;
import com.obletec.bplusc.presenter.model.ChapterInfoRsp;
import com.obletec.bplusc.presenter.parser.ContentInfoParser;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载内容service，外部通过startService启动.
 */
public class DownloadContentService extends Service {
    ArrayList pendingDownloads = new ArrayList();

    /**
     * The task that acks report on; when it is null, handleDownloadResult returns -1 and sendAck
     * keeps the chapterId it is given.
     */
    BookInfo currentDownload = null;

    /**
     * Created in initServiceThread on the DownloadService looper, and routes its messages to
     * serviceCallback.
     */
    Handler serviceHandler;

    private HandlerThread serviceThread;

    /**
     * DownloadDataManager singleton set in onCreate; the response handlers query and update stored
     * tasks through it.
     */
    DownloadDataManager downloadDao;

    /**
     * Handler on the background DOWNLOAD_SERVICE_THREAD. onStartCommand posts every request here,
     * and onCreate builds it before any start command can arrive.
     */
    Handler workHandler;

    /**
     * Created on the first sendAck and reused for all later acks.
     */
    AckRequest ackSender;

    private final String tag = "DownloadContentService";

    /**
     * Reset to false in onCreate; stopIfAllDone needs this flag and the next two all true before
     * it stops the service.
     */
    boolean contentDone;

    boolean fascicleDone;

    boolean chapterDone;

    protected ChapterInfoRsp chapterResponse = null;

    /**
     * Holds the last parsed content-info response. It is a different BookInfo type from the
     * download model, so it is fully qualified.
     */
    private com.obletec.bplusc.reader.ui.model.BookInfo contentInfoResponse = null;

    // the timestamp of the last broadcast action.
    private long lastActionTime = 0;

    /**
     * Static, so code without a service reference can read it: true from onCreate until onDestroy.
     */
    public static boolean running;

    /**
     * Static and reset in onCreate; onDestroy calls DeviceInfo.release only if this is true by
     * then.
     */
    public static boolean shouldReleaseResources = false;

    /**
     * service looper，处理下载服务的消息.
     */
    private Looper serviceLooper;

    // 接收 presenter 请求结果的 handler
    private Handler callbackHandler = new PresenterCallbackHandler(this);

    /**
     * Field initializers run at construction, before onCreate, so this callback exists when
     * workHandler is built.
     */
    Handler.Callback workCallback = new DownloadRequestCallback(this);

    // 供同包的回调类调用私有方法
    static int dispatchDownloadResult(DownloadContentService service, DownloadAction action,
            DownloadState state) {
        return service.handleDownloadResult(action, state);
    }

    static void dispatchBroadcast(DownloadContentService service, Bundle b, DownloadAction action) {
        service.broadcastAction(b, action);
    }

    static boolean dispatchContentResponse(DownloadContentService service, Object resp, int responseType) {
        return service.handleContentResponse(resp, responseType);
    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // 初始化下载服务的主线程
        initServiceThread();
        // 获取下载数据库实例
        downloadDao = DownloadDataManager.getInstance();
        // 注册服务广播接收者，接收客户端发送过来的广播
        IntentFilter filter = new IntentFilter("OFFLINE_DOWNLOAD_BROADCASTcom.solraren.client");
        // Three ack actions are added alongside the offline-download action; the receiver gets all
        // four.
        filter.addAction("DOWNLOADCONTENT_ACK_ACTION");
        filter.addAction("DOWNLOADCHAPTER_ACK_ACTION");
        filter.addAction("DOWNLOADFASCICLE_ACK_ACTION");
        // running is set before registration, and a failed registration is swallowed so onCreate
        // still finishes setting up the handlers.
        running = true;
        try {
            registerReceiver(downloadReceiver, filter);
        } catch (Exception e) {
        }
        // 接收下载消息的工作线程
        HandlerThread workThread = new HandlerThread("DOWNLOAD_SERVICE_THREAD",
                Process.THREAD_PRIORITY_BACKGROUND);
        // The work thread runs at background priority, apart from the DownloadService thread.
        workThread.start();
        // Static and instance flags are reset here because a new instance would otherwise inherit
        // the static flag from the previous one.
        shouldReleaseResources = false;
        chapterDone = false;
        fascicleDone = false;
        contentDone = false;
        // Built after workThread.start(), so getLooper returns the running thread's looper.
        workHandler = new Handler(workThread.getLooper(), workCallback);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cleared first, so readers see the service as stopped even if unregistering fails.
        running = false;
        try {
            unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
        }
        stopSelf();
        super.onDestroy();
        // This release happens only when the flag is set; stopIfAllDone releases on its own path.
        if (shouldReleaseResources) {
            DeviceInfo.release();
        }
    }

    /**
     * Holds the "download" extra of the latest start; each new start overwrites it.
     */
    Serializable downloadRequest;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may pass a null intent when it restarts the service. Such starts, and starts
        // without a "download" extra, post nothing.
        if (intent != null) {
            downloadRequest = intent.getSerializableExtra("download");
            if (downloadRequest != null) {
                Bundle b = new Bundle();
                b.putSerializable("download_req", downloadRequest);
                // The request travels under the key download_req in the message data, with what
                // left at 0, and workCallback handles it on the work thread.
                Message msg = Message.obtain();
                msg.setData(b);
                workHandler.sendMessage(msg);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Gives serviceHandler its own looper thread at default priority; serviceCallback is a field
     * initializer, so it is set before onCreate calls this method.
     */
    private void initServiceThread() {
        serviceThread = new HandlerThread("DownloadService");
        serviceThread.start();
        serviceLooper = serviceThread.getLooper();
        serviceHandler = new Handler(serviceLooper, serviceCallback);
    }

    /**
     * 检查下载状态.
     */
    final void stopIfAllDone() {
        // For example, with fascicleDone and chapterDone true but contentDone false, the service
        // keeps running.
        if (contentDone && fascicleDone && chapterDone) {
            stopSelf();
            DeviceInfo.release();
        }
    }

    final void onDownloadUpdated(BookInfo contentToDownload) {
    }

    //广播接收者，接收客户端发送过来的广播
    private BroadcastReceiver downloadReceiver = new DownloadAckReceiver(this);

    /**
     * Decides in a fixed order: no current download gives -1; DOWNLOAD_UPDATE gives 99 with no
     * ack; otherwise noSpace gives 5, DOWNLOAD_DELETE gives 4, a finished state gives 1, a failed
     * state gives 2, and anything else gives 3. For example, a deleted task that is also flagged
     * noSpace is acked and counted as no space, not as a deletion.
     */
    private int handleDownloadResult(DownloadAction action, DownloadState state) {
        // 99 download update action
        // 5 no space
        // 4 download delete action
        // 3 others
        // 2 download fail action
        // 1 download success action
        // -1 no current download
        int retValue = -1;
        if (currentDownload == null) {
            retValue = -1;
        } else {
            // For update actions, the pause variants are only told apart for readability, and both
            // end with result 99.
            if (action == DownloadAction.DOWNLOAD_UPDATE) {
                if (action == DownloadAction.DOWNLOAD_DELETE || action == DownloadAction.DOWNLOAD_DELETE) {
                    // 用户删除
                    String fascicleId = currentDownload.fascicles != null
                            && currentDownload.fascicles.size() > 0
                            && currentDownload.fascicles.get(0).fascicleId != null
                            ? currentDownload.fascicles.get(0).fascicleId : null;
                    sendAck("1", "1", currentDownload.fileSize, "99",
                            currentDownload.duration,
                            currentDownload.fascicles.get(0).transactionId,
                            currentDownload.contentId, currentDownload.chapterId, fascicleId);
                    retValue = 4;
                } else {
                    if (action == DownloadAction.DOWNLOAD_PAUSE) {
                        // 用户在下载过程中点了暂停
                    } else if (action == DownloadAction.DOWNLOAD_ALL_PAUSE) {
                        // 用户在下载发生过程中，直接点了全部暂停
                    }
                    retValue = 99;
                }
            } else {
                // 如果没有空间，发送事务结束ack
                if (currentDownload.noSpace) {
                    // The no-space check comes before the delete and state checks, so it wins over
                    // them.
                    reportSuccessRate(this, currentDownload.downloadType, "no_space");
                    // The fascicle-style ack is used only for DOWNLOAD_START_FASCICLE when the
                    // first fascicle has an id; isNormal "2" marks the lack of space.
                    if (action == DownloadAction.DOWNLOAD_START_FASCICLE
                            && currentDownload.fascicles != null
                            && currentDownload.fascicles.size() > 0
                            && currentDownload.fascicles.get(0).fascicleId != null) {
                        // isNormal 为2表示空间不足
                        sendAck("0", "2", currentDownload.fileSize, null, currentDownload.duration,
                                currentDownload.fascicles.get(0).transactionId,
                                currentDownload.contentId, currentDownload.chapterId,
                                currentDownload.fascicles.get(0).fascicleId);
                    } else {
                        sendAck("0", "2", currentDownload.fileSize,
                                null, currentDownload.duration,
                                currentDownload.transactionId, currentDownload.contentId,
                                currentDownload.chapterId, null);
                    }
                    // 输出log
                    Logger.debug("DownloadContentAck", "send nospace ack!");
                    // Cleared after the ack so a later result for the same task is not reported as
                    // no space again.
                    currentDownload.noSpace = false;
                    retValue = 5;
                } else if (action == DownloadAction.DOWNLOAD_DELETE) {
                    // 用户删除
                    reportSuccessRate(this, currentDownload.downloadType, "task_delete");
                    // Unlike the no-space and finish branches, the delete branch picks the
                    // fascicle ack from the first fascicle's id alone, whatever the action.
                    if (currentDownload.fascicles != null
                            && currentDownload.fascicles.size() > 0
                            && currentDownload.fascicles.get(0).fascicleId != null) {
                        sendAck("0", "1", currentDownload.fileSize, null,
                                currentDownload.duration,
                                currentDownload.fascicles.get(0).transactionId,
                                currentDownload.contentId, currentDownload.chapterId,
                                currentDownload.fascicles.get(0).fascicleId);
                    } else {
                        sendAck("0", "1", currentDownload.fileSize, null,
                                currentDownload.duration, currentDownload.transactionId,
                                currentDownload.contentId, currentDownload.chapterId, null);
                    }
                    // 输出log
                    Logger.debug("DownloadContentAck", "send delete ack!");
                    retValue = 4;
                } else if (state == DownloadState.DOWNLOAD_FINISH) {
                    // Only a finished download reports speed as well as success rate.
                    reportSuccessRate(this, currentDownload.downloadType, "true");
                    reportDownloadSpeed(this, currentDownload.downloadType, currentDownload.speed);
                    // 成功
                    if (action == DownloadAction.DOWNLOAD_START_FASCICLE
                            && currentDownload.fascicles != null
                            && currentDownload.fascicles.size() > 0
                            && currentDownload.fascicles.get(0).fascicleId != null) {
                        // A finished download that was paused along the way is acked with isNormal
                        // "3"; one that ran without pause gets "0".
                        if (currentDownload.paused) {
                            sendAck("0", "3", currentDownload.fileSize, null,
                                    currentDownload.duration,
                                    currentDownload.fascicles.get(0).transactionId,
                                    currentDownload.contentId, currentDownload.chapterId,
                                    currentDownload.fascicles.get(0).fascicleId);
                            // 输出log
                            Logger.debug("DownloadContentAck", "send download finish ack which has occured pause!");
                        } else {
                            sendAck("0", "0", currentDownload.fileSize, null,
                                    currentDownload.duration, currentDownload.transactionId,
                                    currentDownload.contentId, currentDownload.chapterId,
                                    currentDownload.fascicles.get(0).fascicleId);
                            // 输出log
                            Logger.debug("DownloadContentAck", "send download finish ack !");
                        }
                    } else {
                        if (currentDownload.paused) {
                            sendAck("0", "3", currentDownload.fileSize, null,
                                    currentDownload.duration, currentDownload.transactionId,
                                    currentDownload.contentId, currentDownload.chapterId, null);
                            // 输出log
                            Logger.debug("DownloadContentAck", "send download finish ack which has occured pause!");
                        } else {
                            sendAck("0", "0", currentDownload.fileSize, null,
                                    currentDownload.duration, currentDownload.transactionId,
                                    currentDownload.contentId, currentDownload.chapterId, null);
                            // 输出log
                            Logger.debug("DownloadContentAck", "send download finish ack !");
                        }
                    }
                    retValue = 1;
                } else if (state == DownloadState.DOWNLOAD_FAIL) {
                    // 失败
                    if (action == DownloadAction.DOWNLOAD_START_FASCICLE
                            && currentDownload.fascicles != null
                            && currentDownload.fascicles.size() > 0
                            && currentDownload.fascicles.get(0).fascicleId != null) {
                        // errorCode为"2"表示网络错误
                        sendAck("1", null, currentDownload.fileSize, "2",
                                currentDownload.duration,
                                currentDownload.fascicles.get(0).transactionId,
                                currentDownload.contentId, currentDownload.chapterId,
                                currentDownload.fascicles.get(0).fascicleId);
                    } else {
                        sendAck("1", null, currentDownload.fileSize, "2",
                                currentDownload.duration, currentDownload.transactionId,
                                currentDownload.contentId, currentDownload.chapterId, null);
                    }
                    // A failed download is acked with isSuccessful "1", no isNormal and errorCode
                    // "2", and returns 2.
                    retValue = 2;
                    // 输出log
                    Logger.debug("DownloadContentAck", "send download fail ack net error!");
                } else {
                    // Reached only for a non-update, non-delete action with neither a finished nor
                    // a failed state; no ack is sent.
                    Logger.info("DownloadTrace", "DownloadContentAck Others...");
                    retValue = 3;
                }
            }
        }
        return retValue;
    }

    /**
     * 客户端控制发送的ack消息
     *
     * @param isSuccessful 是否下载成功
     * @param isNormal     下载成功时是否需要对errorCode赋值
     * @param size         文件大小
     * @param errorCode    错误码
     * @param time         下载所用时间
     * @param orderId      订单Id
     * @param contentId    内容Id
     * @param chapterId    章节Id
     * @param fascicleId   期刊Id
     */
    final void sendAck(String isSuccessful, String isNormal,
                 long size, String errorCode,
                 long time, String orderId,
                 String contentId, String chapterId,
                 String fascicleId) {
        // 卡通暂定
        if (currentDownload != null && currentDownload.downloadType != null
                && !currentDownload.downloadType.startsWith("2")) {
            // For any download type not starting with "2", chapterId is replaced with "-1"
            // whatever the caller passed. A null type or a null currentDownload keeps the
            // argument. For example, type "1" with chapterId "c9" sends "-1", and type "2" sends
            // "c9".
            chapterId = "-1";
        }
        Bundle ackBundle = new Bundle();
        ackBundle.putString("isSuccessful", isSuccessful);
        ackBundle.putString("isNormal", isNormal);
        // size and time are cast from long to int, so values above 2147483647 wrap; 2147483648
        // becomes -2147483648.
        ackBundle.putInt("size", (int) size);
        ackBundle.putString("errorCode", errorCode);
        ackBundle.putInt("time", (int) time);
        ackBundle.putString("transactionId", orderId);
        ackBundle.putString("contentId", contentId);
        ackBundle.putString("chapterId", chapterId);
        ackBundle.putString("fascicleId", fascicleId);
        Logger.info("DownloadContentAck", "isSuccessful = " + isSuccessful + " isNormal = " + isNormal + " size = " + size + " " + "errorCode = " + errorCode + " time = " + time + " transactionId = " + orderId + " contentId = " + contentId + " chapterId = " + chapterId + " fascicleId =" + fascicleId);
        // The AckRequest is built with a LoginCheckHandler on first use and shared by later acks.
        if (ackSender == null) {
            ackSender = new AckRequest(DownloadContentService.this, new
                    LoginCheckHandler(this, this));
        }
        ackSender.sendRequest(ackBundle);
    }

    final String getFirstFascicleId(BookInfo contentToDownload) {
        // contentToDownload must be non-null; a null or empty fascicle list returns null.
        List<DownloadChapterItem> chapters = contentToDownload.fascicles;
        if (chapters != null && chapters.size() > 0) {
            return chapters.get(0).firstFascicleId;
        }
        return null;
    }

    /**
     * Routes the DownloadService looper's messages; it is set at construction, before
     * initServiceThread uses it.
     */
    Handler.Callback serviceCallback = new DownloadServiceCallback(this);

    public static void reportSuccessRate(Context context, String downloadType, String successRate) {
        // A null context falls back to the HttpUtils context.
        if (null == context) {
            context = HttpUtils.getContext();
        }
        // Only types "1", "2", "3" and "5" are logged; any other value, null or empty logs
        // nothing.
        if (downloadType != null && !downloadType.equals("")) {
            // 1:图书 2:漫画 3:杂志 5:听书
            if (downloadType.equals("1")) {
                Analytics.logRate(context, "successRate_bookDownload", successRate);
            } else if (downloadType.equals("2")) {
                Analytics.logRate(context, "successRate_cartoonDownload", successRate);
            } else if (downloadType.equals("3")) {
                Analytics.logRate(context, "successRate_magazineDownload", successRate);
            } else if (downloadType.equals("5")) {
                Analytics.logRate(context, "successRate_listenDownload", successRate);
            }
        }
    }

    public static void reportDownloadSpeed(Context context, String downloadType, String speed) {
        // Uses the same null-context fallback and the same type-to-metric mapping as
        // reportSuccessRate.
        if (null == context) {
            context = HttpUtils.getContext();
        }
        if (downloadType != null && !downloadType.equals("")) {
            // 1:图书 2:漫画 3:杂志 5:听书
            if (downloadType.equals("1")) {
                Analytics.logSpeed(context, "downloadSpeed_book", speed);
            } else if (downloadType.equals("2")) {
                Analytics.logSpeed(context, "downloadSpeed_cartoon", speed);
            } else if (downloadType.equals("3")) {
                Analytics.logSpeed(context, "downloadSpeed_magazine", speed);
            } else if (downloadType.equals("5")) {
                Analytics.logSpeed(context, "downloadSpeed_listen", speed);
            }
        }
    }

    /**
     * 开始请求内容信息.
     */
    public void startContentDownload(BookInfo content) {
        // Requests catalog info only when no task attribute is stored for this contentId and
        // chapterId pair, so a repeat call for a known task sends nothing. With autoStart on, the
        // result is delivered to callbackHandler.
        if (null == downloadDao.getTaskAttribute(content.contentId, content.chapterId)) {
            Bundle bundle = new Bundle();
            bundle.putString("catalogId", content.chapterId);
            bundle.putString("contentId", content.contentId);
            bundle.putSerializable("downloadData", content);
            CatalogPresenter fascicleDownPresenter = new CatalogPresenter(
                    this, callbackHandler);
            fascicleDownPresenter.autoStart = true;
            fascicleDownPresenter.sendRequest(bundle);
        }
    }

    /**
     * 开始章节下载.
     */
    final void startChapterDownload(BookInfo chapter) {
        // Unlike startContentDownload, this does not check for an existing task, so each call
        // sends a new chapter-info request.
        Bundle bundle = new Bundle();
        bundle.putString("contentId", chapter.contentId);
        bundle.putString("chapterId", chapter.chapterId);
        bundle.putSerializable("downloadData", chapter);

        ChapterInfoPresenter chapterDownPresenter = new ChapterInfoPresenter(this,
                callbackHandler);
        chapterDownPresenter.autoStart = true;
        chapterDownPresenter.sendRequest(bundle);
    }

    /**
     * A parse error or a null parse returns true without touching stored tasks. Otherwise it
     * returns false only when queryTasks returns null. When tasks are found, each gets the
     * response's next URL as its description, and responseType 1 also marks the fascicle work
     * done.
     */
    private boolean handleContentResponse(Object resp, int responseType) {
        boolean arg1 = false;
        try {
            contentInfoResponse = ContentInfoParser.getInstance().parse((ResponseData) resp);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        if (contentInfoResponse == null) {
            Logger.debug("DownloadContentService", "mContentInfo response is null");
            return true;
        } else {
            String nextUrl = contentInfoResponse.getNextUrl();
            // The query picks unfinished tasks, those with a null CompleteTime, whose Path equals
            // the response's bookId.
            List<BookInfo> contentInfos = downloadDao
                    .queryTasks(DownloadDao.Properties.Path.columnName
                            + " = ? AND " + DownloadDao.Properties.CompleteTime.columnName + " is null", new String[]{contentInfoResponse.bookId}, null, false);
            if (contentInfos != null) {
                for (int i = 0; i < contentInfos.size(); i++) {
                    BookInfo contentInfo = contentInfos.get(i);
                    contentInfo.description = nextUrl;
                    downloadDao.updateTask(contentInfo);
                }
                // Only responseType 1 counts as the final response; any other type updates the
                // tasks without changing the done flags.
                if (responseType == 1) {
                    fascicleDone = true;
                    stopIfAllDone();
                }
                return true;
            }
        }
        return arg1;
    }

    /**
     * A parse error or a null parse returns true. It returns false when there is no current
     * download or no matching stored task. Otherwise it updates the task's description by download
     * type, saves the task and returns true.
     */
    final boolean handleChapterResponse(Object resp, int responseType) {
        try {
            chapterResponse = ChapterInfoParser.getInstance().parse((ResponseData) resp);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        if (chapterResponse == null) {
            Logger.debug("DownloadContentService", "chapter response is null");
            return true;
        } else {
            String chapterName = chapterResponse.getTitle();
            String author = chapterResponse.getAuthor();
            // 价格
            String price = chapterResponse.getPrice();
            String publisher = chapterResponse.getPublisher();
            String chapterContentId = chapterResponse.getContentId();
            String queryStr = chapterResponse.getQueryString();
            // The chapter's content id comes from the contentId query parameter and falls back to
            // the current download's contentId.
            String chapterIdHttp = getQueryParam(queryStr, "contentId");
            if (currentDownload == null) {
                return false;
            }
            if (chapterIdHttp == null) {
                chapterIdHttp = currentDownload.contentId;
            }
            BookInfo contentInfo = downloadDao.getTaskByKeyAndField(chapterIdHttp, chapterResponse.getChapterId());
            if (contentInfo == null) {
                return false;
            } else {
                // Type "5" appends to the existing description: "u" becomes "u|||c1||T,A,P,Pub".
                // Type "2" replaces the description with "T,A,P,Pub". Other types save the task
                // unchanged. A null description is appended to as the text "null".
                if (currentDownload.downloadType != null
                        && currentDownload.downloadType.equalsIgnoreCase("5")) {
                    // 听书
                    String des = chapterContentId + "||" + chapterName + "," + author + ","
                            + price + "," + publisher;
                    Logger.debug("DownloadContentService", "fullDes: " + des);
                    contentInfo.description += ("|||" + des);
                } else if (currentDownload.downloadType != null
                        && currentDownload.downloadType.equalsIgnoreCase("2")) {
                    String des = chapterName + "," + author + ","
                            + price + "," + publisher;
                    Logger.debug("DownloadContentService", "fullDes: " + des);
                    contentInfo.description = des;
                }
            }
            downloadDao.updateTask(contentInfo);
            if (responseType == 1) {
                chapterDone = true;
                stopIfAllDone();
            }
            return true;
        }
    }

    /**
     * 从带参数的url中提取出参数.
     */
    private String getQueryParam(String url, String searchKey) {
        // Splits on '&' and, in the first segment that contains the key anywhere, returns the text
        // after the key and one more character. For example, "a=1&contentId=42" with "contentId"
        // gives "42". Matching is by substring, so "subcontentId=5" also matches and gives "5".
        if (url == null) {
            return null;
        }
        String temp = url;
        String[] atemp = temp.split("&");
        for (int i = 0; i < atemp.length; i++) {
            if (atemp[i].contains(searchKey)) {
                int pos = atemp[i].indexOf(searchKey);
                return pos == -1 ? null : atemp[i].substring(pos + searchKey.length() + 1);
            }
        }
        return null;
    }

    void broadcastAction(Bundle b, DownloadAction action) {
        Intent broadcastIntent = null;
        // The timestamp is recorded even when no broadcast is sent.
        lastActionTime = System.currentTimeMillis();
        // The four plugin actions share one intent action, and any action not listed falls back to
        // the same one as DOWNLOAD_START_FASCICLE.
        switch (action) {
            case DOWNLOAD_UPDATE:
                broadcastIntent = new Intent("CLIENT_UPDATE_BROADCASTcom.solraren.client");
                break;
            case DOWNLOAD_START_FASCICLE:
                broadcastIntent = new Intent("CLIENT_DOWNLOAD_BROADCASTcom.solraren.client");
                break;
            case DOWNLOAD_PLUGIN_PAUSE:
            case DOWNLOAD_PLUGIN_DELETE:
            case DOWNLOAD_PLUGIN:
            case DOWNLOAD_PLUGIN_ALL_PAUSE:
                broadcastIntent = new Intent("CLIENT_DOWNLOAD_PLUGINcom.solraren.client");
                break;
            case DOWNLOAD_START_NEWSPAPER:
                broadcastIntent = new Intent("CLIENT_DOWNLOAD_NEWSPAPER_BROADCASTcom.solraren.client");
                break;
            default:
                broadcastIntent = new Intent("CLIENT_DOWNLOAD_BROADCASTcom.solraren.client");
        }
        // A null bundle sends nothing.
        if (b != null) {
            broadcastIntent.putExtras(b);
            sendBroadcast(broadcastIntent);
        }
    }

    /**
     * 下载内容处理回调.
     */
    DataListener dataListener = new DownloadDataListener(this);

    // Activity 和 Service 通过 ServiceConnection 来通讯
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

}
