package com.obletec.bplusc.httpservice.service;

/**
 * 下载请求结果的回调，在结果交给Handler之前调用
 */
public interface DownloadContentCallback {

    /**
     * @param errorCode 结果码
     * @param contentId 内容ID
     */
    void onResult(String errorCode, String contentId);
}
