/*
 * Runs added tasks one at a time, in the order added, on one background looper thread created with
 * the single shared instance.
 */
package com.netlib.http.request;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * GET请求队列：请求在队列线程上逐个执行
 */
public class HttpRequestQueue {

    private static HttpRequestQueue instance = null;

    private Handler handler;

    private HttpRequestQueue() {
        HandlerThread thread = new HandlerThread("HTTP_REQUEST_QUEUE");
        thread.start();
        // The handler is bound to the new thread's looper, so posted tasks run there rather than
        // on the caller's thread.
        handler = new Handler(thread.getLooper());
    }

    public static synchronized HttpRequestQueue getInstance() {
        if (instance == null) {
            instance = new HttpRequestQueue();
        }
        return instance;
    }

    /**
     * 请求入队
     */
    public void add(HttpRequestTask task) {
        handler.post(task);
    }
}
