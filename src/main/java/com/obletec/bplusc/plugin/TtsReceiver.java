/*
 * When a plugin broadcast arrives, looks up that plugin's row and redraws it as usable or
 * downloadable, going by the plugin state read from local records.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;

/**
 * 插件解压完成或删除的广播：按本地文件重新显示该语音插件条目的状态
 */
class TtsReceiver extends BroadcastReceiver {

    final TTSManagement activity;

    TtsReceiver(TTSManagement activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String pluginId = intent.getStringExtra("PLUGIN_ID_TAG");
        // With no id, or before the row map exists, there is nothing to redraw.
        if (pluginId == null || TTSManagement.itemViews == null) {
            return;
        }
        RelativeLayout item = (RelativeLayout) TTSManagement.itemViews.get(pluginId);
        if (item != null) {
            // Local state decides, so any downloading or paused state shown earlier is replaced.
            boolean installed = PluginChecker.getPluginInfo(context, pluginId).installed;
            TTSManagement.updateItemState(item, installed ? DownloadStatus.CAN_USE : DownloadStatus.CAN_DOWNLOAD);
        }
    }
}
