/*
 * Opens the font management screen when the default font row is tapped.
 */
package com.obletec.bplusc.plugin;

import android.content.Intent;
import android.view.View;

/**
 * 默认字体条目的点击：打开字体管理
 */
class FontItemClickListener implements View.OnClickListener {

    final PluginManagement activity;

    FontItemClickListener(PluginManagement activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, FontManagement.class));
    }
}
