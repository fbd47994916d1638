/*
 * Keeps a successful plugin-list reply on the activity so later downloads can look plugins up in
 * it; every other message is ignored.
 */
package com.obletec.bplusc.plugin;

import android.os.Handler;
import android.os.Message;

import java.util.List;

/**
 * 插件列表(消息93)：保存下来，下载时从中取插件的下载地址
 */
class TtsLoadHandler extends Handler {

    final TTSManagement activity;

    TtsLoadHandler(TTSManagement activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A failed or empty reply leaves the earlier list in place.
        if (msg.what == 93 && msg.arg1 == 0 && msg.obj != null) {
            activity.pluginInfos = (List) msg.obj;
        }
    }
}
