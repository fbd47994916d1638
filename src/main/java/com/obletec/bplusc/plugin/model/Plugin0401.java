/*
 * Returns the local info record for plugin 0401, as built by PluginChecker.getPluginInfo.
 */
package com.obletec.bplusc.plugin.model;

import android.content.Context;

import com.obletec.bplusc.plugin.PluginChecker;

/**
 * 语音插件0401(本地女声)
 */
public class Plugin0401 {

    public PluginInfoData getPluginInfo(Context context) {
        return PluginChecker.getPluginInfo(context, "0401");
    }
}
