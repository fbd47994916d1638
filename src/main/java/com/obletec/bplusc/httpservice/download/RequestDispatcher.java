/*
 * Downloads book, chapter and update files one at a time on the queue handler, resuming partial
 * files with a Range request. Every state change is reported by posting the request to the
 * download service's serviceHandler. send runs on the caller's thread: start, fascicle and update
 * requests join waiting and are sent as DOWNLOAD messages, while pause, delete and pause-all
 * remove waiting entries or set stopAction for the running one. handleMessage moves a request from
 * waiting to current, downloads one file or a fascicle's chapters, then turns stopAction into the
 * final state and posts it. waiting, current and stopAction are changed under the waiting lock,
 * and the download loop polls stopAction between reads.
 */
package com.obletec.bplusc.httpservice.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.book.model.DownloadChapterItem;
import com.obletec.bplusc.httpservice.api.HttpMethod;
import com.obletec.bplusc.httpservice.api.HttpService;
import com.obletec.bplusc.httpservice.connection.HttpServiceFactory;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StoragePaths;
import com.obletec.bplusc.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 书籍文件下载队列<br>
 * 功能简述:下载服务交来的下载请求在本队列线程上逐个下载(GET authUrl或downloadUrl，
 * 本地已有部分文件时以Range续传)，下载状态以"download"消息发给下载服务的serviceHandler<br>
 */
public class RequestDispatcher extends BaseRequestQueue {

    /** 下载消息 */
    private static final int DOWNLOAD = 1;

    /** 全部暂停，下载服务据此广播 */
    private static final int PAUSE_ALL = 999999;

    /** 每下载这么多字节通知一次进度 */
    private static final int PROGRESS_STEP = 102400;

    private static RequestDispatcher instance = null;

    /**
     * One connection is reused for every file; download resets its headers and timeouts before
     * each send.
     */
    private HttpService httpConnection;

    /** 接收下载状态的下载服务handler */
    private Handler serviceHandler;

    /** 等待下载的请求 */
    private final List<downloadContent> waiting = new ArrayList<downloadContent>();

    /** 正在下载的请求 */
    private downloadContent current;

    /** 分册下载中的章节(内容ID_章节ID)：章节下载线程的请求只带章节ID，地址与大小取自这里 */
    private final Map<String, DownloadChapterItem> fascicleItems = new HashMap<String, DownloadChapterItem>();

    /** 正在下载的请求被要求停止时的请求类型：暂停或删除 */
    private volatile DownloadAction stopAction;

    private final String logTag = "RequestDispatcher";

    /**
     * 构造函数
     */
    private RequestDispatcher() {
        super("DOWNLOAD_DISPATCHER");
        httpConnection = HttpServiceFactory.createHttpService(0, HttpUtils.getContext());
    }

    /**
     * 获取单例
     */
    public static synchronized RequestDispatcher getInstance() {
        if (null == instance) {
            instance = new RequestDispatcher();
        }
        return instance;
    }

    /**
     * 派发下载请求：开始、分册、升级请求排队下载；暂停、删除停止该下载；全部暂停停止所有下载
     * 
     * @param req 下载请求
     * @param handler 下载服务的serviceHandler，下载状态发给它
     * @param service 下载服务
     */
    public void send(NativeRequest req, Handler handler, DownloadContentService service) {
        // Other request types are ignored silently.
        if (!(req instanceof downloadContent)) {
            return;
        }
        // Overwritten on every call, so states go to the handler passed most recently.
        serviceHandler = handler;
        downloadContent request = (downloadContent) req;
        DownloadAction type = request.getRequestMsgType();
        Logger.debug(logTag, "send request type is " + type);
        switch (type) {
        case DOWNLOAD_START:
        case DOWNLOAD_START_FASCICLE:
        case DOWNLOAD_UPDATE:
            synchronized (waiting) {
                // 前面还有下载时先通知等待状态
                if (current != null || !waiting.isEmpty()) {
                    setState(request.getmDownloadData(), DownloadState.DOWNLOAD_WAIT);
                    post(request);
                }
                // Added under the lock so that stop and pauseAll can find it before its message is
                // handled.
                waiting.add(request);
            }
            Message msg = this.handler.obtainMessage(DOWNLOAD, request);
            if (type == DownloadAction.DOWNLOAD_UPDATE) {
                // Update requests jump ahead of queued downloads but still wait for the running
                // one to finish.
                this.handler.sendMessageAtFrontOfQueue(msg);
            } else {
                this.handler.sendMessage(msg);
            }
            break;
        case DOWNLOAD_PAUSE:
        case DOWNLOAD_DELETE:
            stop(request);
            break;
        case DOWNLOAD_ALL_PAUSE:
            pauseAll();
            break;
        default:
            break;
        }
    }

    /**
     * 停止一本书的下载：正在下载的在读完当前数据块后停止，等待中的移出队列，
     * 其它的直接把暂停或删除交给下载服务
     */
    private void stop(downloadContent request) {
        BookInfo data = request.getmDownloadData();
        if (data == null) {
            return;
        }
        synchronized (waiting) {
            // The running download only gets stopAction; handleMessage posts the pause or delete
            // once download returns.
            if (current != null && isSameBook(current.getmDownloadData(), data)) {
                stopAction = request.getRequestMsgType();
                return;
            }
            for (downloadContent queued : waiting) {
                if (isSameBook(queued.getmDownloadData(), data)) {
                    // The loop breaks right after the remove, so the iterator never advances over
                    // the changed list.
                    waiting.remove(queued);
                    // Removes only the message carrying this request object, leaving other queued
                    // downloads in place.
                    handler.removeMessages(DOWNLOAD, queued);
                    // A request that never started has no path yet, so the posted data gets the
                    // file it would have used.
                    if (data.filePath == null) {
                        data.filePath = getTargetFile(queued, data, getUrl(queued.getmDownloadData())).getPath();
                    }
                    break;
                }
            }
        }
        // Reached both for a waiting request and for one not known here; either way it is posted
        // back with its own pause or delete type and with paused set.
        setState(data, DownloadState.DOWNLOAD_PAUSE);
        data.paused = true;
        post(request);
    }

    /**
     * 全部暂停：等待中的下载逐个以暂停通知，正在下载的停止，再通知下载服务全部暂停
     */
    private void pauseAll() {
        synchronized (waiting) {
            // Without an object argument this drops every DOWNLOAD message, so nothing queued
            // starts after this point.
            handler.removeMessages(DOWNLOAD);
            for (downloadContent queued : waiting) {
                // Every waiting request is rewritten to a pause request, whatever type it was
                // queued with.
                queued.setmDownloadType(DownloadAction.DOWNLOAD_PAUSE);
                setState(queued.getmDownloadData(), DownloadState.DOWNLOAD_PAUSE);
                post(queued);
            }
            waiting.clear();
            if (current != null) {
                stopAction = DownloadAction.DOWNLOAD_PAUSE;
            }
        }
        if (serviceHandler != null) {
            // Sent after the individual pauses, so the service receives each book's pause before
            // the overall notice.
            serviceHandler.sendEmptyMessage(PAUSE_ALL);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != DOWNLOAD) {
            return false;
        }
        downloadContent request = (downloadContent) msg.obj;
        BookInfo data = request.getmDownloadData();
        synchronized (waiting) {
            // Once a request is current, stop sets stopAction instead of searching waiting;
            // stopAction is cleared so a stop for an earlier file cannot cancel this one.
            waiting.remove(request);
            current = request;
            stopAction = null;
        }
        DownloadState state;
        // A request without data fails, and nothing is posted for it because posting below needs
        // data.
        if (data == null) {
            state = DownloadState.DOWNLOAD_FAIL;
        } else if (request.getRequestMsgType() == DownloadAction.DOWNLOAD_START_FASCICLE) {
            state = downloadItems(request, data);
        } else {
            // A chapter request with no URL takes its address and size from the entry that
            // downloadItems registered, e.g. content 12 chapter 3 looks up "12_3".
            DownloadChapterItem item = getUrl(data) == null ? fascicleItems.get(data.contentId + "_" + data.chapterId) : null;
            if (item != null) {
                data.downloadUrl = item.downloadUrl != null ? item.downloadUrl : item.url;
                data.contentSize = item.size;
            }
            String url = getUrl(data);
            state = download(request, data, url, getTargetFile(request, data, url),
                    StringUtil.toLong(data.contentSize), 0, 0);
        }
        boolean idle;
        synchronized (waiting) {
            current = null;
            idle = waiting.isEmpty();
            // 停止时以暂停或删除请求通知下载服务；已下载完的不再暂停
            if (stopAction == DownloadAction.DOWNLOAD_DELETE
                    || (stopAction != null && state != DownloadState.DOWNLOAD_FINISH)) {
                // Delete applies even to a finished file. The request type becomes the stop
                // action, so the service receives a pause or delete request carrying the PAUSE
                // state.
                request.setmDownloadType(stopAction);
                state = DownloadState.DOWNLOAD_PAUSE;
                if (data != null) {
                    data.paused = true;
                }
            }
            stopAction = null;
        }
        if (data != null) {
            if (state == DownloadState.DOWNLOAD_FINISH) {
                // finishTime is stamped only on success.
                data.finishTime = System.currentTimeMillis();
            }
            setState(data, state);
            // 队列中没有下载了
            data.stopOnIdle = idle;
            post(request);
        }
        return true;
    }

    /**
     * 分册下载：逐个下载未完成的章节
     */
    private DownloadState downloadItems(downloadContent request, BookInfo data) {
        // Starts as FINISH, so an empty list or an already complete list reports success.
        DownloadState state = DownloadState.DOWNLOAD_FINISH;
        long total = 0;
        // Progress spans the whole fascicle: chapter sizes 100000 and 200000 give a total of
        // 300000.
        for (DownloadChapterItem item : data.fascicles) {
            total += StringUtil.toLong(item.size);
        }
        long base = 0;
        for (DownloadChapterItem item : data.fascicles) {
            String url = item.downloadUrl != null ? item.downloadUrl : item.url;
            File file = new File(getTargetFile(request, data, url).getParent(),
                    data.contentId + "_" + item.chapterId + getSuffix(url));
            // Registered before downloading, so a later chapter request without a URL can find
            // this entry in handleMessage.
            fascicleItems.put(data.contentId + "_" + item.chapterId, item);
            // Finished chapters are skipped, but their file length still counts toward base.
            if (item.status != DownloadState.DOWNLOAD_FINISH.ordinal()) {
                DownloadState itemState = download(request, data, url, file,
                        StringUtil.toLong(item.size), base, total);
                item.status = itemState.ordinal();
                item.localPath = file.getPath();
                item.filePath = file.getPath();
                // Sizes come from the file on disk, so a stopped chapter records exactly what was
                // written.
                item.downloadSize = (int) file.length();
                if (itemState != DownloadState.DOWNLOAD_FINISH) {
                    // The first chapter that does not finish ends the loop and decides the
                    // request's state; later chapters are not touched.
                    state = itemState;
                    break;
                }
            }
            // base offsets the next chapter's progress, e.g. after a 100000-byte chapter the next
            // one reports 100000 plus its own bytes.
            base += file.length();
        }
        return state;
    }

    /**
     * 下载一个文件，本地已有部分时续传
     * 
     * @param size 文件大小，未知时为0
     * @param base 同一请求中已下载的字节数(分册)
     * @param total 同一请求的总字节数(分册)，0时取本文件大小
     * @return 下载结果状态
     */
    private DownloadState download(downloadContent request, BookInfo data, String url, File file,
            long size, long base, long total) {
        // Checks before startTime return without adding anything to data.duration.
        if (!HttpUtils.isValidUrl(url)) {
            Logger.error(logTag, "invalid download url " + url);
            return DownloadState.DOWNLOAD_FAIL;
        }
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        long done = file.exists() ? file.length() : 0;
        // A known size settles the local file without a request: an equal length finishes at once,
        // and a longer one is deleted and fetched again from zero.
        if (size > 0 && done >= size) {
            if (done == size) {
                data.filePath = file.getPath();
                setProgress(data, base + done, total > 0 ? total : size);
                return DownloadState.DOWNLOAD_FINISH;
            }
            file.delete();
            done = 0;
        }
        // Only the missing bytes must fit, e.g. a size of 1000000 with 300000 on disk needs 700000
        // free; noSpace marks why it failed.
        if (size > 0 && StoragePaths.getAvailableSpace() < size - done) {
            data.noSpace = true;
            return DownloadState.DOWNLOAD_FAIL;
        }

        Map<String, String> headers = new HashMap<String, String>();
        if (done > 0) {
            headers.put("Range", "bytes=" + done + "-");
        }
        httpConnection.setHeaders(headers);
        httpConnection.setConnectTimeout(30 * 1000);
        httpConnection.setReadTimeout(30 * 1000);
        long startTime = System.currentTimeMillis();
        InputStream in = null;
        FileOutputStream out = null;
        try {
            boolean isOk = httpConnection.send(url, HttpMethod.HTTP_GET, true);
            int code = httpConnection.getResponseCode();
            HttpUtils.logDownloadResponseCode(code, url);
            // 大小未知时，本地文件已完整则服务器答416
            if (code == 416 && done > 0) {
                // The 416 case is checked before isOk, so a complete file counts as finished
                // whatever send returned; the local length serves as the total.
                data.filePath = file.getPath();
                setProgress(data, base + done, total > 0 ? total : done);
                return DownloadState.DOWNLOAD_FINISH;
            }
            if (!isOk) {
                Logger.error(logTag, "download response code " + code + " url " + url);
                return DownloadState.DOWNLOAD_FAIL;
            }
            // 服务器不支持续传时从头下载
            boolean append = done > 0 && code == 206;
            if (!append) {
                done = 0;
            }
            // Content-Range gives the full size after the slash, e.g. "bytes
            // 300000-999999/1000000" gives 1000000; otherwise the offset plus Content-Length is
            // used, and failing both, the size passed in.
            long fileSize = size;
            String contentRange = httpConnection.getHeader("Content-Range");
            if (contentRange != null && contentRange.lastIndexOf('/') > 0) {
                fileSize = StringUtil.toLong(contentRange.substring(contentRange.lastIndexOf('/') + 1).trim());
            } else if (StringUtil.toLong(httpConnection.getHeader("Content-Length")) > 0) {
                fileSize = done + StringUtil.toLong(httpConnection.getHeader("Content-Length"));
            }
            // A single file uses its own size as the total; a fascicle call keeps the sum it
            // passed in.
            if (total <= 0) {
                total = fileSize;
            }
            data.filePath = file.getPath();
            // 开始接收时通知一次下载中状态
            setProgress(data, base + done, total);
            setState(data, DownloadState.DOWNLOAD_STARTING);
            post(request);
            in = httpConnection.getInputStream();
            out = new FileOutputStream(file, append);
            byte[] buf = new byte[8192];
            // startSize leaves out resumed bytes, so speed counts only what this request
            // transferred.
            long startSize = done;
            long lastPosted = done;
            int len;
            while ((len = in.read(buf)) != -1) {
                // Checked after the read and before the write, so the chunk just read is dropped;
                // resuming from the file length loses nothing.
                if (stopAction != null) {
                    return DownloadState.DOWNLOAD_PAUSE;
                }
                out.write(buf, 0, len);
                done += len;
                // Progress is posted every 102400 bytes, about every 13 full 8192-byte reads.
                if (done - lastPosted >= PROGRESS_STEP) {
                    lastPosted = done;
                    setSpeed(data, done - startSize, startTime);
                    setProgress(data, base + done, total);
                    setState(data, DownloadState.DOWNLOAD_STARTING);
                    post(request);
                }
            }
            setSpeed(data, done - startSize, startTime);
            setProgress(data, base + done, total);
            // A stream ending before the expected size fails; with an unknown size, any end of
            // stream counts as finished.
            if (fileSize > 0 && done < fileSize) {
                return DownloadState.DOWNLOAD_FAIL;
            }
            return DownloadState.DOWNLOAD_FINISH;
        } catch (IOException e) {
            Logger.error(logTag, "download exception " + e.toString() + " url " + url);
            return DownloadState.DOWNLOAD_FAIL;
        } finally {
            // Runs for every return inside try, so duration adds up across resumed attempts.
            data.duration += System.currentTimeMillis() - startTime;
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载地址：鉴权得到的authUrl，没有时用downloadUrl
     */
    private String getUrl(BookInfo data) {
        return data.authUrl != null ? data.authUrl : data.downloadUrl;
    }

    /**
     * 本地文件：升级包为url的hash加.apk，其它为内容ID(加章节ID)加url中的扩展名
     */
    private File getTargetFile(downloadContent request, BookInfo data, String url) {
        String dir = StoragePaths.getRootPath() + "/Reader_solraren/Books/";
        if (request.getRequestMsgType() == DownloadAction.DOWNLOAD_UPDATE) {
            return new File(dir + HttpUtils.hashOf(url) + ".apk");
        }
        String name = data.contentId;
        // E.g. content 12 with chapter 3 and a URL ending in .txt gives 12_3.txt; without a
        // chapter the name is 12.txt.
        if (!StringUtil.isEmpty(data.chapterId)) {
            name += "_" + data.chapterId;
        }
        return new File(dir + name + getSuffix(url));
    }

    /**
     * url路径中的扩展名(如.txt)，没有或过长时为空串
     */
    private String getSuffix(String url) {
        // Unlike the plugin queue's version, this one accepts a null URL and falls back to an
        // empty string, e.g. ".../b.epub?x=1" gives ".epub".
        String path = url == null ? "" : url.split("\\?")[0];
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/') || path.length() - dot > 5) {
            return "";
        }
        return path.substring(dot);
    }

    /**
     * 内容ID与章节ID都相同时为同一本书(章节)
     */
    private boolean isSameBook(BookInfo a, BookInfo b) {
        if (a == null || b == null || a.contentId == null || !a.contentId.equals(b.contentId)) {
            return false;
        }
        // An empty chapter ID matches only another empty one, so a whole book never matches one of
        // its chapters.
        return StringUtil.isEmpty(a.chapterId) ? StringUtil.isEmpty(b.chapterId)
                : a.chapterId.equals(b.chapterId);
    }

    /**
     * 下载状态：下载服务、书架与数据库都读downloadState
     */
    private void setState(BookInfo data, DownloadState state) {
        if (data != null) {
            // The enum's ordinal is stored, so reordering DownloadState changes what readers see.
            data.downloadState = state.ordinal();
        }
    }

    private void setProgress(BookInfo data, long done, long total) {
        // downloadedSize and totalSize are narrowed to int, while progress and fileSize keep the
        // long value; a total of 0 leaves the previous sizes untouched.
        data.downloadedSize = (int) done;
        data.progress = done;
        if (total > 0) {
            data.fileSize = total;
            data.totalSize = (int) total;
        }
    }

    /**
     * 速度为每毫秒字节数，保留两位小数
     */
    private void setSpeed(BookInfo data, long bytes, long startTime) {
        long time = System.currentTimeMillis() - startTime;
        // E.g. 204800 bytes in 1600 ms gives 128.0; zero elapsed time gives 0.
        double speed = time > 0 ? (double) bytes / time : 0;
        data.speed = String.valueOf(new BigDecimal(speed).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
    }

    /**
     * 把下载请求(含下载数据)发给下载服务
     */
    private void post(downloadContent request) {
        // Copied to a local so that the null check and the send use the same handler; with no
        // handler the state is dropped.
        Handler target = serviceHandler;
        if (target != null) {
            Message msg = target.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putSerializable("download", request);
            msg.setData(bundle);
            target.sendMessage(msg);
        }
    }
}
