/*
 * Handles the plugin list result (message 93). It copies each listed plugin's update URL onto the
 * PDF or video row whose tag has the same id, and the row's click later uses that URL.
 */
package com.obletec.bplusc.plugin;

import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.obletec.bplusc.plugin.model.PluginInfoData;

import java.util.List;

/**
 * 插件列表(消息93)：把列表中的下载地址记到PDF和视频插件条目上
 */
class PluginHandler extends Handler {

    final PluginManagement activity;

    PluginHandler(PluginManagement activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only a successful list (arg1 0) with data is used. Other messages are dropped.
        if (msg.what != 93 || msg.arg1 != 0 || msg.obj == null) {
            return;
        }
        List plugins = (List) msg.obj;
        for (int i = 0; i < plugins.size(); i++) {
            PluginInfoData plugin = (PluginInfoData) plugins.get(i);
            setUpdateUrl(activity.pdfItem, plugin);
            setUpdateUrl(activity.videoItem, plugin);
        }
    }

    /**
     * A row that is not on screen, or a listed plugin without an id, changes nothing. When an id
     * is listed twice, the later entry wins.
     */
    private void setUpdateUrl(RelativeLayout item, PluginInfoData plugin) {
        if (item != null && plugin.pluginId != null) {
            PluginInfoData data = (PluginInfoData) item.getTag();
            if (plugin.pluginId.equals(data.pluginId)) {
                data.updateUrl = plugin.updateUrl;
            }
        }
    }
}
