/*
 * Singleton that turns each downloadContent request into a message on its own thread; there it
 * sends a GET with the request's headers, reads exactly the expected number of bytes and answers
 * the given callback with a result code and a bundle. The bundle echoes req_id, the Range header,
 * the url as "image_uri" and the flag, and adds "downloadSize" and "bytes" when available.
 */
package com.obletec.bplusc.httpservice.download;

import android.os.Bundle;
import android.os.Message;

import com.obletec.bplusc.httpservice.api.HttpMethod;
import com.obletec.bplusc.httpservice.api.HttpService;
import com.obletec.bplusc.httpservice.connection.HttpServiceFactory;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;
import com.solraren.client.httpservice.aidl.ICallBack;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 
 * 听书分段请求队列<br>
 * 功能简述:听书内容按请求头中的Range分段取回，数据以"bytes"回调，不占用图片队列<br>
 */
public class ListenBookQueue extends BaseRequestQueue {

    private static ListenBookQueue instance = null;

    private HttpService httpConnection;

    private final String logTag = "ListenBookQueue";

    /**
     * 构造函数
     */
    private ListenBookQueue() {
        super("LISTENBOOK_QUEUE");
        httpConnection = HttpServiceFactory.createHttpService(0, HttpUtils.getContext());
    }

    /**
     * 获取单例
     */
    public static synchronized ListenBookQueue getInstance() {
        if (null == instance) {
            instance = new ListenBookQueue();
        }
        return instance;
    }

    /**
     * 
     * 方法介绍:入队<br>
     * 功能详细描述:分段请求入队，处理完成后，通过callback回调<br>
     * 
     * @param req 分段请求
     * @param callback 回调接口
     * @return true成功 false失败
     */
    public boolean enqueue(NativeRequest req, ICallBack callback) {
        // Other request types are refused without queuing; the caller sees false.
        if (!(req instanceof downloadContent)) {
            return false;
        }
        // The callback travels as the message obj and the request under "reqListen", which
        // handleMessage reads back.
        Message msg = handler.obtainMessage(0, callback);
        Bundle data = new Bundle();
        data.putSerializable("reqListen", req);
        msg.setData(data);
        return handler.sendMessage(msg);
    }

    @Override
    public boolean handleMessage(Message msg) {
        ICallBack callback = (ICallBack) msg.obj;
        downloadContent request = (downloadContent) msg.getData().getSerializable("reqListen");
        String url = request.getRequestURL();
        Map<String, String> headers = request.getReqHeader();
        Bundle result = new Bundle();
        result.putLong("req_id", request.getmReq_Id());
        result.putString("Range", headers.get("Range"));
        result.putString("image_uri", url);
        result.putString("Flag", request.get_flag());
        // Stays "-1" unless the whole expected length is read; only then does it become "0".
        String resultCode = "-1";
        InputStream is = null;
        try {
            httpConnection.setHeaders(headers);
            httpConnection.setConnectTimeout(12 * 1000);
            httpConnection.setReadTimeout(12 * 1000);
            if (HttpUtils.isValidUrl(url) && httpConnection.send(url, HttpMethod.HTTP_GET, true)) {
                // Content-Range为"bytes a-b/总长"
                String contentRange = httpConnection.getHeader("Content-Range");
                // For "bytes 0-999/52000" the text after the last slash, "52000", is stored as
                // downloadSize.
                if (contentRange != null && contentRange.lastIndexOf('/') > 0) {
                    result.putString("downloadSize", contentRange.substring(contentRange.lastIndexOf('/') + 1));
                }
                // The length the request asks for wins; the Content-Length header is only the
                // fallback.
                int length = request.getmDownloadContentLength();
                if (length <= 0) {
                    length = StringUtil.toInt(httpConnection.getHeader("Content-Length"));
                }
                // With no usable length nothing is read and the result stays "-1", though
                // downloadSize may already be set.
                if (length > 0) {
                    byte[] bytes = new byte[length];
                    is = httpConnection.getInputStream();
                    int sum = 0;
                    int len = 0;
                    // read may return fewer bytes than asked, so it loops until the buffer is full
                    // or the stream ends; for 1000 bytes, reads of 600 and 400 fill it.
                    while (sum < length && (len = is.read(bytes, sum, length - sum)) != -1) {
                        sum += len;
                    }
                    if (sum == length) {
                        result.putByteArray("bytes", bytes);
                        resultCode = "0";
                    }
                }
            }
        } catch (IOException e) {
            Logger.info(logTag, "listen book part exception :" + e.toString());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The callback is reached after both success and IOException, so a failed part still gets
        // an answer with code "-1".
        if (callback != null) {
            callback.onResult(resultCode, null, result);
        }
        return true;
    }
}
