/*
 * Gives each queue one started HandlerThread and a handler on its looper, so enqueued messages run
 * one at a time off the caller's thread. The named constructor routes messages to this object's
 * handleMessage for subclasses to override; the empty constructor leaves handler null until a
 * subclass calls initQueue with its own callback.
 */
package com.obletec.bplusc.httpservice.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * 
 * 请求队列基类<br>
 * 功能简述:每个队列有自己的HandlerThread，入队的消息在该线程上逐个处理<br>
 */
public class BaseRequestQueue implements Handler.Callback {

    /**
     * 队列的Handler，消息在队列线程上处理
     */
    protected Handler handler;

    /**
     * 队列线程
     */
    private HandlerThread queueThread;

    /**
     * 构造函数，子类随后调用initQueue指定处理回调
     */
    public BaseRequestQueue() {
    }

    /**
     * 构造函数，消息由本队列的handleMessage处理
     * 
     * @param name 队列线程名
     */
    public BaseRequestQueue(String name) {
        initQueue(name, this);
    }

    /**
     * 启动队列线程并创建Handler
     * 
     * @param name 队列线程名
     * @param callback 消息处理回调
     */
    protected void initQueue(String name, Handler.Callback callback) {
        queueThread = new HandlerThread(name);
        // 线程须先启动，getLooper才能取到Looper
        queueThread.start();
        handler = new Handler(queueThread.getLooper(), callback);
    }

    /**
     * 子类处理入队的消息
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
