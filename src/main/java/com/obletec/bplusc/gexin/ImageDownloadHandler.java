/*
 * Runs on the looper of the thread that created it: only what 1 with a non-null "image_path" in
 * its data reaches setImage on the view; other messages are ignored.
 */
package com.obletec.bplusc.gexin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 图片下载结果：消息1带回本地图片路径"image_path"，交给报纸视图显示
 */
class ImageDownloadHandler extends Handler {
    final GexinNewspaperView view;

    ImageDownloadHandler(GexinNewspaperView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            Bundle bundle = msg.getData();
            String path = bundle.getString("image_path");
            if (path != null) {
                view.setImage(path);
            }
        }
    }
}
