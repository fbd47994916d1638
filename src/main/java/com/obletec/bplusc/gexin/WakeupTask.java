/*
 * Runs on a thread started by PushTaskQueue.enqueueWakeup. Under the wakeups lock, it takes the
 * oldest wakeup string and passes it to GexinJumpManager.handleMessage.
 */
package com.obletec.bplusc.gexin;

import com.obletec.bplusc.util.Logger;

/**
 * 分发跳转
 * 
 */
class WakeupTask implements Runnable {
    final PushTaskQueue queue;
    
    WakeupTask(PushTaskQueue queue) {
        this.queue = queue;
    }
    
    @SuppressWarnings("unchecked")
    public void run() {
        synchronized (this.queue.wakeups) {
            Logger.debug("GexinSdkMsgReceiver", "wakeUpApp Runnable");
            this.queue.handler.handleMessage((String) this.queue.wakeups.poll());
        }
    }
}
