/*
 * Only one behavior exists, so its ordinal is always 0.
 */
package com.obletec.bplusc.httpservice.download;

/**
 * 用户发起下载的方式，序号经 Bundle "user_behaviour" 传递。
 */
public enum DownloadBehavior {
    OFFLINE_DOWNLOAD
}
