/*
 * Refreshes the voice-engine row on the plugin screen when a broadcast names a plugin id that
 * starts with 04.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 插件解压完成的广播：语音插件(04开头)变化时刷新语音引擎条目
 */
class UnzipReceiver extends BroadcastReceiver {

    final PluginManagement activity;

    UnzipReceiver(PluginManagement activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String pluginId = intent.getStringExtra("PLUGIN_ID_TAG");
        // The null check comes first; ids with any other prefix are ignored.
        if (pluginId != null && pluginId.startsWith("04")) {
            activity.refreshTtsItem();
        }
    }
}
