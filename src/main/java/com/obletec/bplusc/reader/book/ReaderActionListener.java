/*
 * Receives reader actions as a code, a code with a page number, or a chapter load result.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ChapterLoadResult;

/**
 * 图书阅读器界面操作监听器接口
 */
public interface ReaderActionListener {
    public void onActionValue(int actionType, int jumpPage);

    public void onChapterLoadResult(ChapterLoadResult result);

    public void onAction(int actionType);
}
