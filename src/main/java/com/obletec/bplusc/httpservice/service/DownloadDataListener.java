/*
 * Holds the DownloadContentService it was built with; it implements DataListener but adds no
 * methods of its own, only the stored reference.
 */
package com.obletec.bplusc.httpservice.service;

import com.obletec.bplusc.download.listener.DataListener;

/**
 * 下载内容处理回调
 * */
class DownloadDataListener implements DataListener {

    /**
     * 下载服务
     * */
    final DownloadContentService service;

    /**
     * 构造器
     * @param downloadService 下载服务
     * */
    DownloadDataListener(final DownloadContentService downloadService) {
        service = downloadService;
    }
}
