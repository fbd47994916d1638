/*
 * Serves two kinds of broadcast for the download service. The offline-download notice decides
 * whether the service stops now. Any other action is forwarded to sendAck as a download
 * acknowledgement.
 */
package com.obletec.bplusc.httpservice.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.httpservice.download.HttpUtils;

/**
 * 下载服务的广播接收者：客户端退出时的离线下载广播，以及需由服务发出的下载确认(ack)
 * */
class DownloadAckReceiver extends BroadcastReceiver {

    /**
     * 下载服务
     * */
    final DownloadContentService service;

    /**
     * 构造器
     * @param downloadService 下载服务
     * */
    DownloadAckReceiver(final DownloadContentService downloadService) {
        service = downloadService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("OFFLINE_DOWNLOAD_BROADCASTcom.solraren.client".equals(action)) {
            // 客户端已退出：允许离线下载时下载完再释放资源，否则或没有未完成的下载时立即停止
            DownloadContentService.shouldReleaseResources = true;
            // A missing OFFLINE_DOWNLOAD_FLAG counts as true, so the service stops at once only
            // when the flag is false or no download is unfinished.
            if (!intent.getBooleanExtra("OFFLINE_DOWNLOAD_FLAG", true)
                    || !HttpUtils.hasUnfinishedDownloads()) {
                service.stopSelf();
            }
        } else {
            // 内容、章节、期刊下载确认；未带isSuccessful时按失败发送
            String isSuccessful = intent.getStringExtra("isSuccessful");
            // Missing int extras arrive as 0 and missing strings as null; only isSuccessful gets
            // the default "1".
            service.sendAck(isSuccessful == null ? "1" : isSuccessful,
                    intent.getStringExtra("isNormal"),
                    intent.getIntExtra("size", 0),
                    intent.getStringExtra("errorCode"),
                    intent.getIntExtra("time", 0),
                    intent.getStringExtra("transactionId"),
                    intent.getStringExtra("contentId"),
                    intent.getStringExtra("chapterId"),
                    intent.getStringExtra("fascicleId"));
        }
    }
}
