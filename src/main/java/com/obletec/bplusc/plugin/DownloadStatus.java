/*
 * Lists every state a plugin row shows, from downloadable through installed and in use.
 */
package com.obletec.bplusc.plugin;

/**
 * 插件条目的下载和安装状态
 */
public enum DownloadStatus {
    CAN_DOWNLOAD,
    DOWNLOADING,
    WAITING,
    CAN_INSTALL,
    INSTALLING,
    CAN_USE,
    CAN_UPDATE,
    USING,
    PAUSE
}
