/*
 * Runs on a thread started by PushTaskQueue.enqueueMessage. It takes the oldest queued callback
 * under the messages lock and hands it to the dispatcher. Any exception ends the run without
 * further handling.
 */
package com.obletec.bplusc.gexin;

/**
 * 处理消息任务
 * 
 */
class DispatchMessageTask implements Runnable {
    final PushTaskQueue queue;
    
    DispatchMessageTask(PushTaskQueue queue) {
        this.queue = queue;
    }
    
    @SuppressWarnings("unchecked")
    public void run() {
        synchronized(this.queue.messages) {
            try {
                this.queue.dispatcher.dispatch((GexinCallback) this.queue.messages.poll());
            } catch(Exception e) {
                
            }
        }
    }
}
