/*
 * Forwards a chapter picked in the chapter list to the owning LocalBookChapterList, which opens
 * the chosen PageItem; the listener keeps no state of its own.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.parser.model.PageItem;

/**
 * 章节信息回调
 */
class ChapterDataListener implements ChapterDataCallback {
    /**
     * 电子书章节信息操作类
     */
    final LocalBookChapterList chapterList;

    /**
     * 构造函数
     * 
     * @param chapterList
     */
    ChapterDataListener(LocalBookChapterList chapterList) {
        super();
        this.chapterList = chapterList;
    }

    /**
     * @param pageItem
     */
    @Override
    public void onChapterSelected(PageItem pageItem) {
        chapterList.openChapter(pageItem);
    }
}
