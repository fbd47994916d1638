/*
 * Routes each native request to the component that serves its DownloadAction type. Generic HTTP
 * requests are posted to this queue's own handler, served by HttpQueueCallback. Content download
 * start, update, delete and pause requests start DownloadContentService with the request as an
 * intent extra. Plugin, APK, listen-book, part-content and image requests go to their queue
 * singletons, whose return value becomes the result.
 */
package com.obletec.bplusc.httpservice.download;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.util.Logger;
import com.solraren.client.httpservice.aidl.ICallBack;

/**
 *
 * HttpMsgQueue<br>
 * 功能简述:按请求类型派发网络请求
 *
 */
public class HttpMsgQueue extends BaseRequestQueue {

    /**
     * 单例
     * */
    public static HttpMsgQueue instance = null;

    /**
     * Initialised after super() returns and before the constructor body runs, so it is non-null
     * when passed to initQueue.
     */
    private Handler.Callback callback = new HttpQueueCallback();
    /**
     * 构造函数
     */
    private HttpMsgQueue() {
        super();
        // The queue is named "HTTP_QUEUE", and messages posted in dispatch are delivered to this
        // callback.
        initQueue("HTTP_QUEUE", callback);
    }

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static HttpMsgQueue getInstance() {
        // Created on the first call and reused after that; dispatch locks on this instance.
        if (null == instance) {
            instance = new HttpMsgQueue();
        }
        return instance;
    }

    /**
     * 派发网络请求
     * 
     * @param req 网络请求
     * @param callback 网络包返回回调
     * @return true 成功 false 失败
     */
    public boolean dispatch(NativeRequest req, ICallBack callback) {
        // Locking on the instance routes concurrent dispatches one at a time.
        synchronized (this) {
            boolean result = false;
            // A null request sends nothing and returns false.
            if (req != null) {
                DownloadAction msgType = req.getRequestMsgType();
                Message msg = Message.obtain();
                // The message carries the callback in obj and the request under "reqInfo" for the
                // handler serving GENERALIZATION_HTTP.
                msg.obj = callback;
                Bundle data = new Bundle();
                data.putSerializable("reqInfo", req);
                msg.setData(data);
                Logger.info("queuedebug", "request type is " + msgType.toString());
                switch (msgType) {
                case GENERALIZATION_HTTP:
                    result = handler.sendMessage(msg);
                    break;
                case DOWNLOAD_START:
                case DOWNLOAD_UPDATE:
                case DOWNLOAD_START_FASCICLE:
                    // The service gets the request under "download". For these types result stays
                    // false even after startService.
                    Intent intent = new Intent(HttpUtils.getContext(), DownloadContentService.class);
                    intent.putExtra("download", req);
                    HttpUtils.getContext().startService(intent);
                    break;
                case DOWNLOAD_DELETE:
                case DOWNLOAD_ALL_PAUSE:
                case DOWNLOAD_PAUSE:
                    Intent intent_delete = new Intent(HttpUtils.getContext(), DownloadContentService.class);
                    intent_delete.putExtra("download", req);
                    HttpUtils.getContext().startService(intent_delete);
                    break;
                case DOWNLOAD_PLUGIN:
                case DOWNLOAD_PLUGIN_DELETE:
                case DOWNLOAD_PLUGIN_ALL_PAUSE:
                case DOWNLOAD_PLUGIN_PAUSE:
                    result = PluginQueue.getInstance().enqueue(req, callback);
                    break;
                case DOWNLOAD_APK:
                case DOWNLOAD_APK_DELETE:
                case DOWNLOAD_APK_PAUSE:
                case DOWNLOAD_APK_ALL_PAUSE:
                    result = ApkDownloadQueue.getInstance().handleDownloadRequest(req, callback);
                    break;
                case DOWNLOAD_PART_LISTENBOOK:
                    Logger.info("queuedebug", "HttpMsg Queue case partContent");
                    result = ListenBookQueue.getInstance().enqueue(req, callback);
                    break;
                // Part-content and image requests both go to HttpImageDownQueue, which tells them
                // apart by type again.
                case DOWNLOAD_PART_CONTENT:
                case DOWNLOAD_IMAGE_HTTP:
                    Logger.info("queuedebug", "HttpMsg Queue case image");
                    result = HttpImageDownQueue.getInstance().enqueue(req, callback);
                    break;
                default:
                    break;
                }
            }
            return result;
        }
    }
}
