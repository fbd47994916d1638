/*
 * Returns the local info record for plugin 0402, as built by PluginChecker.getPluginInfo.
 */
package com.obletec.bplusc.plugin.model;

import android.content.Context;

import com.obletec.bplusc.plugin.PluginChecker;

/**
 * 语音插件0402(本地男声)
 */
public class Plugin0402 {

    public PluginInfoData getPluginInfo(Context context) {
        return PluginChecker.getPluginInfo(context, "0402");
    }
}
