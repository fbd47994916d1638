/*
 * Handles the confirm button of the dialog shown after a plugin finishes unpacking. It closes the
 * dialog, then, while a LocalBookReader instance exists, passes the plugin id to the receiver's
 * reader through onVoiceSelected.
 */
package com.obletec.bplusc.reader.localbook;

import android.view.View;

import com.obletec.bplusc.plugin.PluginDialog;

/**
 * 插件完成提示窗口点击事件
 */
class PluginDialogClickListener implements View.OnClickListener {
    /**
     * 阅读器总广播接收器
     */
    final ReaderBroadcastReceiver receiver;
    
    /**
     * 插件窗口
     */
    final PluginDialog pluginDialog;
    
    /**
     * 插件id
     */
    final String pluginId;

    /**
     * 
     * @param receiver      阅读器总广播接收器
     * @param pluginDialog  插件窗口对象
     * @param pluginId      插件id
     */
    PluginDialogClickListener(ReaderBroadcastReceiver receiver, PluginDialog pluginDialog, String pluginId) {
        super();
        this.receiver = receiver;
        this.pluginDialog = pluginDialog;
        this.pluginId = pluginId;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed first, even when no reader instance is left to start the plugin.
        this.pluginDialog.dismiss();
        // 启动插件
        if (LocalBookReader.instance != null && LocalBookReader.instance instanceof LocalBookReader) {
            this.receiver.reader.onVoiceSelected(this.pluginId);
        }
    }
}
