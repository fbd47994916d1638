/*
 * Runs on its Looper's thread and routes presenter replies back into DownloadContentService by
 * message code, passing the response object and the auto-request flag in arg2 on unchanged.
 */
package com.obletec.bplusc.httpservice.service;

import android.os.Handler;
import android.os.Message;

/**
 * 接收下载服务所发presenter请求的结果：内容信息(what 76)和章节信息(what 2)，
 * obj为响应文档，arg2为1时表示服务自动发起的请求
 * */
class PresenterCallbackHandler extends Handler {

    /**
     * 下载服务
     * */
    final DownloadContentService service;

    /**
     * 构造器
     * @param downloadService 下载服务
     * */
    PresenterCallbackHandler(final DownloadContentService downloadService) {
        service = downloadService;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 76:
            DownloadContentService.dispatchContentResponse(service, msg.obj, msg.arg2);
            break;
        case 2:
            service.handleChapterResponse(msg.obj, msg.arg2);
            break;
        // Any other code falls through to the base Handler, whose handleMessage does nothing with
        // it.
        default:
            super.handleMessage(msg);
            break;
        }
    }
}
