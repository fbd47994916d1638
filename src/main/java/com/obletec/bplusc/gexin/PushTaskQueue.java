/*
 * Holds two first-in-first-out lists, push callbacks and wakeup strings, and processes each entry
 * on its own short-lived thread. Each enqueue call appends one entry and starts a new thread
 * running the shared DispatchMessageTask or WakeupTask. That task polls one entry from the head
 * under the list's lock, so each call leads to one poll.
 */
package com.obletec.bplusc.gexin;

import android.content.Context;

import java.util.LinkedList;

/**
 * 推送消息列表
 */
public class PushTaskQueue {
    
    LinkedList messages;// 消息
    LinkedList wakeups;// 跳转
    PushDispatcher dispatcher;
    private Context context;
    
    /**
     * A single Runnable instance is shared by every thread that enqueueMessage starts. It holds no
     * per-run state and reads only the queue's fields.
     */
    private Runnable messageTask = new DispatchMessageTask(this);
    // 跳转
    private Runnable wakeTask = new WakeupTask(this);
    
    GexinJumpManager handler;
    
    public PushTaskQueue(Context context) {
        super();
        this.context = context;
        dispatcher = PushDispatcher.getInstance(this.context);
        handler = GexinJumpManager.getInstance(this.context);
        messages = new LinkedList();
        wakeups = new LinkedList();
    }
    
    @SuppressWarnings("unchecked")
    public void enqueueMessage(GexinCallback message) {
        messages.offer(message);
        new Thread(messageTask).start();
    }

    @SuppressWarnings("unchecked")
    public void enqueueWakeup(String wakeup) {
        wakeups.offer(wakeup);
        new Thread(wakeTask).start();
    }
}
