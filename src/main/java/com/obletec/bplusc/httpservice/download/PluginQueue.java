/*
 * Downloads plugin packages one at a time on the queue's handler, resuming from a partial local
 * file with a Range request. enqueue accepts only downloadContent requests. A download becomes a
 * handler message keyed by the URL's hashCode. Pause, delete and pause-all either drop those
 * messages or raise stopRequested for the plugin in progress. handleMessage holds the URL in
 * currentUrl while download runs, and download checks stopRequested between reads. Each state
 * change reaches the requester through ICallBack.onResult, with the request stored under the
 * "download" key.
 */
package com.obletec.bplusc.httpservice.download;

import android.os.Bundle;
import android.os.Message;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.httpservice.api.HttpMethod;
import com.obletec.bplusc.httpservice.api.HttpService;
import com.obletec.bplusc.httpservice.connection.HttpServiceFactory;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StoragePaths;
import com.obletec.bplusc.util.StringUtil;
import com.solraren.client.httpservice.aidl.ICallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 插件下载队列<br>
 * 功能简述:插件包逐个下载到本地(可续传)，下载状态以"download"回调给请求方<br>
 */
public class PluginQueue extends BaseRequestQueue {

    /**
     * Created lazily by the synchronized getInstance; the private constructor makes every caller
     * share this one queue.
     */
    private static PluginQueue instance = null;

    /**
     * One connection is shared by all plugins; download sets its headers and timeouts before each
     * send because downloads run one after another.
     */
    private HttpService httpConnection;

    /** 正在下载的插件地址 */
    private volatile String currentUrl;

    /** 正在下载的插件被要求暂停或删除 */
    private volatile boolean stopRequested;

    private final String logTag = "PluginQueue";

    /**
     * 构造函数
     */
    private PluginQueue() {
        super("PLUGIN_QUEUE");
        httpConnection = HttpServiceFactory.createHttpService(0, HttpUtils.getContext());
    }

    /**
     * 获取单例
     */
    public static synchronized PluginQueue getInstance() {
        if (null == instance) {
            instance = new PluginQueue();
        }
        return instance;
    }

    /**
     * 
     * 方法介绍:入队<br>
     * 功能详细描述:下载请求排队下载；暂停、删除请求把排队中的移出或停止正在下载的；全部暂停清空队列<br>
     * 
     * @param req 插件下载请求
     * @param callback 回调接口
     * @return true成功 false失败
     */
    public boolean enqueue(NativeRequest req, ICallBack callback) {
        // Any other request type returns false without touching the queue.
        if (!(req instanceof downloadContent)) {
            return false;
        }
        downloadContent request = (downloadContent) req;
        String url = request.getRequestURL();
        switch (request.getRequestMsgType()) {
        case DOWNLOAD_PLUGIN:
            if (request.getmDownloadData() == null || url == null) {
                return false;
            }
            // 排队中的下载以url的hashCode为what
            Message msg = handler.obtainMessage(url.hashCode(), callback);
            // The request travels in the Bundle and the callback in msg.obj; handleMessage reads
            // both back the same way.
            Bundle bundle = new Bundle();
            bundle.putSerializable("download", request);
            msg.setData(bundle);
            return handler.sendMessage(msg);
        case DOWNLOAD_PLUGIN_PAUSE:
        case DOWNLOAD_PLUGIN_DELETE:
            if (url == null) {
                return false;
            }
            // A download that has not started yet is removed and answered at once with a paused
            // state, because handleMessage will never see it.
            if (handler.hasMessages(url.hashCode())) {
                handler.removeMessages(url.hashCode());
                if (request.getmDownloadData() != null) {
                    request.getmDownloadData().state = DownloadState.DOWNLOAD_PAUSE.ordinal();
                    reply(request, callback, "0");
                }
            } else if (url.equals(currentUrl)) {
                stopRequested = true;
            }
            // Returns true even when the URL was neither queued nor running.
            return true;
        case DOWNLOAD_PLUGIN_ALL_PAUSE:
            // Drops every pending message, so queued downloads end without any reply; only the
            // running one is stopped through the flag.
            handler.removeCallbacksAndMessages(null);
            if (currentUrl != null) {
                stopRequested = true;
            }
            return true;
        default:
            return false;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        downloadContent request = (downloadContent) msg.getData().getSerializable("download");
        ICallBack callback = (ICallBack) msg.obj;
        BookInfo data = request.getmDownloadData();
        String url = request.getRequestURL();
        // stopRequested is reset so that a stop aimed at an earlier plugin cannot cancel this one;
        // currentUrl is cleared right after download returns.
        currentUrl = url;
        stopRequested = false;
        DownloadState state = download(request, data, url, callback);
        currentUrl = null;
        data.state = state.ordinal();
        // Only a failure replies "-1"; finish and pause both reply "0", and data.state tells them
        // apart.
        reply(request, callback, state == DownloadState.DOWNLOAD_FAIL ? "-1" : "0");
        return true;
    }

    /**
     * 下载插件包，本地已有部分时续传，每下载100K回调一次进度
     */
    private DownloadState download(downloadContent request, BookInfo data, String url, ICallBack callback) {
        File dir = new File(StoragePaths.getRootPath() + "/Reader_solraren/Plugin/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // 插件以下载ID(插件ID的负哈希值)为文件名
        File file = new File(dir, data.bookId + getSuffix(url));
        // Resume point, e.g. a 300000-byte partial file sends Range: bytes=300000-.
        long done = file.exists() ? file.length() : 0;
        Map<String, String> headers = new HashMap<String, String>();
        if (done > 0) {
            headers.put("Range", "bytes=" + done + "-");
        }
        httpConnection.setHeaders(headers);
        httpConnection.setConnectTimeout(30 * 1000);
        httpConnection.setReadTimeout(30 * 1000);
        data.url = url;
        data.filePath = file.getPath();
        InputStream in = null;
        FileOutputStream out = null;
        try {
            boolean isOk = httpConnection.send(url, HttpMethod.HTTP_GET, true);
            int code = httpConnection.getResponseCode();
            HttpUtils.logDownloadResponseCode(code, url);
            // 已下载完整时服务器答416
            if (code == 416 && done > 0) {
                // The 416 case is checked before isOk, so a complete file counts as finished
                // whatever send returned.
                return DownloadState.DOWNLOAD_FINISH;
            }
            if (!isOk) {
                return DownloadState.DOWNLOAD_FAIL;
            }
            // Only a 206 continues the file; a 200 to a ranged request restarts at zero and
            // overwrites the file.
            boolean append = done > 0 && code == 206;
            if (!append) {
                done = 0;
            }
            // On a 206, Content-Length covers only the remaining bytes, so the offset is added
            // back: 300000 done plus 700000 remaining gives 1000000.
            long total = done + StringUtil.toLong(httpConnection.getHeader("Content-Length"));
            data.totalSize = (int) total;
            in = httpConnection.getInputStream();
            out = new FileOutputStream(file, append);
            byte[] buf = new byte[8192];
            long lastReplied = done;
            int len;
            while ((len = in.read(buf)) != -1) {
                // Checked after each read and before the write, so the chunk just read is dropped;
                // the next resume starts from the file length and loses nothing.
                if (stopRequested) {
                    return DownloadState.DOWNLOAD_PAUSE;
                }
                out.write(buf, 0, len);
                done += len;
                data.downloadSize = (int) done;
                // Progress is replied every 102400 bytes, which is about every 13 full 8192-byte
                // reads.
                if (done - lastReplied >= 102400) {
                    lastReplied = done;
                    data.state = DownloadState.DOWNLOAD_STARTING.ordinal();
                    reply(request, callback, "0");
                }
            }
            return DownloadState.DOWNLOAD_FINISH;
        } catch (IOException e) {
            Logger.error(logTag, "plugin download exception " + e.toString() + " url " + url);
            return DownloadState.DOWNLOAD_FAIL;
        } finally {
            // Runs on every return, including the pause return inside the loop; streams never
            // opened stay null and are skipped.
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
     * url路径中的扩展名，没有时为.zip
     */
    private String getSuffix(String url) {
        // The query is cut first, e.g. ".../p/a.apk?v=2" gives ".apk"; a dot before the last
        // slash, or more than four characters after the dot, falls back to ".zip".
        String path = url.split("\\?")[0];
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/') || path.length() - dot > 5) {
            return ".zip";
        }
        return path.substring(dot);
    }

    private void reply(downloadContent request, ICallBack callback, String code) {
        // Without a callback nothing is sent; otherwise the whole request goes back, and its
        // download data carries the state and sizes.
        if (callback != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("download", request);
            callback.onResult(code, null, bundle);
        }
    }
}
