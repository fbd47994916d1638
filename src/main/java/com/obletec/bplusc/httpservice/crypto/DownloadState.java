/*
 * Five download states; FascicleAdapter indexes its state texts by these ordinals.
 */
package com.obletec.bplusc.httpservice.crypto;

/**
 * 下载状态。序号存入数据库并与 ordinal() 比较，顺序不可改动。
 */
public enum DownloadState {
    DOWNLOAD_STARTING,
    DOWNLOAD_PAUSE,
    DOWNLOAD_WAIT,
    DOWNLOAD_FINISH,
    DOWNLOAD_FAIL
}
