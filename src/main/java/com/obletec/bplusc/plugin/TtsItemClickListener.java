/*
 * Opens the voice-plugin management screen whenever the voice-engine row is tapped; the tapped
 * view itself is not inspected.
 */
package com.obletec.bplusc.plugin;

import android.content.Intent;
import android.view.View;

/**
 * 语音引擎条目的点击：打开语音插件管理
 */
class TtsItemClickListener implements View.OnClickListener {

    final PluginManagement activity;

    TtsItemClickListener(PluginManagement activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, TTSManagement.class));
    }
}
