/*
 * Selects the notification kind; its ordinal and name feed the notification IDs.
 */
package com.obletec.bplusc.reader.recentlyread;

/**
 * 通知栏下载通知的种类：书籍下载、插件下载
 */
public enum NotificationType {
    NOTIFICATION_DOWNLOAD,
    NOTIFICATION_DOWNLOAD_PLUGIN
}
