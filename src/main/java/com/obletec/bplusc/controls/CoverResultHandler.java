/*
 * Forwards download messages with what 1 to AsyncCoverLoader.onImageLoaded and ignores all other
 * messages.
 */
package com.obletec.bplusc.controls;

import android.os.Handler;
import android.os.Message;

/**
 * 接收封面图片的下载结果。
 */
class CoverResultHandler extends Handler {
    final AsyncCoverLoader loader;

    CoverResultHandler(AsyncCoverLoader loader) {
        this.loader = loader;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            loader.onImageLoaded(msg);
        }
    }
}
