/*
 * Click handler for the cancel button of the plugin-finished dialog. It holds the dialog it was
 * built with and dismisses it, and no other reader state changes.
 */
package com.obletec.bplusc.reader.localbook;

import android.view.View;

import com.obletec.bplusc.plugin.PluginDialog;

/**
 * 插件完成提示窗口取消按钮：只关闭窗口
 */
class PluginDialogCancelListener implements View.OnClickListener {
    /**
     * 阅读器总广播接收器
     */
    final ReaderBroadcastReceiver receiver;

    /**
     * 插件窗口
     */
    final PluginDialog pluginDialog;

    PluginDialogCancelListener(ReaderBroadcastReceiver receiver, PluginDialog pluginDialog) {
        this.receiver = receiver;
        this.pluginDialog = pluginDialog;
    }

    @Override
    public void onClick(View view) {
        this.pluginDialog.dismiss();
    }
}
