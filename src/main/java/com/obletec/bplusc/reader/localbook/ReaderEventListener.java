/*
 * Routes reader events to LocalBookReader.onSettingEvent. The sub-thread and main-thread callbacks
 * do exactly the same thing, so the handler runs on whichever thread the caller used and no thread
 * switch happens here.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.ReaderEventCallback;

/**
 * 事件监听器
 */
class ReaderEventListener implements ReaderEventCallback {
    /**
     * 阅读器
     */
    final LocalBookReader reader;

    ReaderEventListener(LocalBookReader reader) {
        super();
        this.reader = reader;
    }

    /**
     * @param param 事件常量
     */
    @Override
    public void locSubThread(ChapterLoadResult param) {
        this.reader.onSettingEvent(param);
    }

    /**
     * @param param 事件常量
     */
    @Override
    public void locMainThread(ChapterLoadResult param) {
        this.reader.onSettingEvent(param);
    }
}
