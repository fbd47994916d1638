/*
 * Fetches one URL with a GET on whatever thread runs it and hands the whole response body to a
 * handler as one message. The body is read fully into memory. An exception or an unsuccessful send
 * gives a null body, and the message is sent either way, so the receiver always learns the request
 * finished.
 */
package com.netlib.http.request;

import android.os.Handler;

import com.obletec.bplusc.httpservice.api.HttpMethod;
import com.obletec.bplusc.httpservice.api.HttpService;
import com.obletec.bplusc.httpservice.connection.HttpServiceFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 一个GET请求：在HttpRequestQueue的线程上执行，结果以Message(what为请求号，
 * obj为响应内容byte[]，失败时为null)发给handler；handler为null时不回调
 */
public class HttpRequestTask implements Runnable {

    /** 请求号 */
    private final int what;

    private final String url;

    private final Handler handler;

    public HttpRequestTask(int what, String url, Handler handler) {
        this.what = what;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Stays null unless the body is read to its end, so an exception partway through the read
        // still reports null.
        byte[] result = null;
        HttpService http = HttpServiceFactory.createHttpService(0, null);
        http.setConnectTimeout(12 * 1000);
        http.setReadTimeout(12 * 1000);
        InputStream is = null;
        try {
            if (http.send(url, HttpMethod.HTTP_GET, true)) {
                is = http.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int len;
                while ((len = is.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                result = out.toByteArray();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (handler != null) {
            // what carries the request number back, so one handler can tell several requests
            // apart.
            handler.sendMessage(handler.obtainMessage(what, result));
        }
    }
}
