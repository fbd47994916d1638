/*
 * Handles taps on a voice-plugin row: it drops a tap that comes within a second of the last
 * accepted one, records the row's plugin id on the activity, then starts, pauses or marks the
 * plugin according to its status.
 */
package com.obletec.bplusc.plugin;

import android.view.View;
import android.widget.RelativeLayout;

import com.obletec.bplusc.plugin.model.PluginInfoData;

/**
 * 语音插件条目的点击：可下载、可更新或暂停时开始下载，下载或等待中时暂停，可使用时设为使用中。
 * 一秒内的重复点击不处理。
 */
class TtsClickListener implements View.OnClickListener {

    final TTSManagement activity;

    TtsClickListener(TTSManagement activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // The timestamp is kept on the activity, so one accepted tap at 5000 ms blocks every row
        // until 6000 ms.
        if (now - activity.lastTimestamp < 1000) {
            return;
        }
        activity.lastTimestamp = now;
        RelativeLayout item = (RelativeLayout) v;
        PluginInfoData data = (PluginInfoData) item.getTag();
        activity.selectedId = data.pluginId;
        switch (data.status) {
        case CAN_DOWNLOAD:
        case CAN_UPDATE:
        case PAUSE:
            activity.startDownload(item);
            break;
        case DOWNLOADING:
        case WAITING:
            activity.pauseDownload(item);
            TTSManagement.updateItemState(item, DownloadStatus.PAUSE);
            break;
        case CAN_USE:
            TTSManagement.updateItemState(item, DownloadStatus.USING);
            break;
        default:
            break;
        }
    }
}
