/*
 * Records that the user cancelled the discovery loading dialog.
 */
package com.obletec.bplusc.reader.ui.discovery;

import com.obletec.bplusc.view.CancelCallback;

/**
 * 发现页加载框的取消：用户取消后，之后到达的数据按加载失败处理
 */
class DownloadTask implements CancelCallback {

    final MoreWonderfulActivity activity;

    DownloadTask(MoreWonderfulActivity activityRef) {
        this.activity = activityRef;
    }

    @Override
    public void cancel() {
        // Only sets the flag; the download itself is not stopped here.
        activity.cancelled = true;
    }
}
