/*
 * Runs on the Timer's own thread, so it touches no views and only posts message 0 to the
 * activity's handler.
 */
package com.obletec.bplusc.reader.ui.discovery;

import java.util.TimerTask;

/**
 * 发现页请求超时：交给界面线程上的timeoutHandler处理
 */
class TimeoutTask extends TimerTask {

    final MoreWonderfulActivity activity;

    TimeoutTask(MoreWonderfulActivity activityRef) {
        this.activity = activityRef;
    }

    @Override
    public void run() {
        activity.timeoutHandler.sendEmptyMessage(0);
    }
}
