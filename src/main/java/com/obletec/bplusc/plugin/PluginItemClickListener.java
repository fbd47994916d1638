/*
 * Opens the info page for a tapped PDF or video row, taking the plugin from the row's tag.
 */
package com.obletec.bplusc.plugin;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.plugin.model.PluginInfoData;

/**
 * 插件条目(PDF、视频)的点击：打开该插件的信息页
 */
class PluginItemClickListener implements View.OnClickListener {

    final PluginManagement activity;

    PluginItemClickListener(PluginManagement activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Saved on the activity, but the info page receives only the id and reads the plugin's
        // state again by itself.
        activity.selectedPlugin = (PluginInfoData) v.getTag();
        Intent intent = new Intent(activity, PluginInfo.class);
        intent.putExtra("PLUGIN_ID_TAG", activity.selectedPlugin.pluginId);
        activity.startActivity(intent);
    }
}
