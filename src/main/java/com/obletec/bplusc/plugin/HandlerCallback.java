/*
 * Turns a plugin download progress message into the row state on the TTS management screen. It
 * finds the row by content id and copies the sizes into the row's PluginInfoData tag, then maps
 * the download state to a DownloadStatus before redrawing the row.
 */
package com.obletec.bplusc.plugin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.plugin.model.PluginInfoData;

/**
 * 插件下载进度(消息数据plugin_down_data)：更新TTSManagement中对应插件条目的大小和状态
 */
class HandlerCallback implements Handler.Callback {

    @Override
    public boolean handleMessage(Message msg) {
        Bundle data = msg.getData();
        BookInfo plugData = data == null ? null : (BookInfo) data.getSerializable("plugin_down_data");
        // Returning false means the message was not handled, so the Handler's own handleMessage
        // still runs.
        if (plugData == null || TTSManagement.itemViews == null) {
            return false;
        }
        // Rows are keyed by plugin id. A progress message for a plugin with no row on screen is
        // ignored.
        RelativeLayout item = (RelativeLayout) TTSManagement.itemViews.get(plugData.contentId);
        if (item == null) {
            return false;
        }
        PluginInfoData info = (PluginInfoData) item.getTag();
        info.totalSize = String.valueOf(plugData.totalSize);
        info.downloadedSize = String.valueOf(plugData.downloadSize);
        DownloadStatus status;
        // States are compared by DownloadState ordinal. Any state other than starting, waiting or
        // finished shows as paused.
        if (plugData.state == DownloadState.DOWNLOAD_STARTING.ordinal()) {
            status = DownloadStatus.DOWNLOADING;
        } else if (plugData.state == DownloadState.DOWNLOAD_WAIT.ordinal()) {
            status = DownloadStatus.WAITING;
        } else if (plugData.state == DownloadState.DOWNLOAD_FINISH.ordinal()) {
            // 下载完成后等待解压
            status = DownloadStatus.INSTALLING;
        } else {
            status = DownloadStatus.PAUSE;
        }
        TTSManagement.updateItemState(item, status);
        return true;
    }
}
