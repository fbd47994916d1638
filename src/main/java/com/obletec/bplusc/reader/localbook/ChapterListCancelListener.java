/*
 * Handles cancelling the chapter list view: it marks the list closed, stops its loading and brings
 * the main menu back, in that order.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.view.CancelCallback;

/**
 * 章节信息界面取消事件监听
 */
class ChapterListCancelListener implements CancelCallback {
    /**
     * 电子书章节信息操作类
     */
    final LocalBookChapterList chapterList;

    ChapterListCancelListener(LocalBookChapterList chapterList) {
        super();
        this.chapterList = chapterList;
    }

    @Override
    public void cancel() {
        // 设置界面关闭标识
        this.chapterList.isClosed = true;
        // 停止加载数据
        this.chapterList.stopLoading();
        // 展示主控栏
        this.chapterList.showMenu();
    }
}
