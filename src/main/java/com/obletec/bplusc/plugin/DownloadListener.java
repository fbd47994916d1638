/*
 * Callbacks for when a plugin download finishes and for numbered download events.
 */
package com.obletec.bplusc.plugin;

/**
 * 插件下载的事件：onDownloadEvent的1为删除下载的安装包，2为删除已安装的插件文件
 */
public interface DownloadListener {

    void onDownloadFinished();

    void onDownloadEvent(int event);
}
