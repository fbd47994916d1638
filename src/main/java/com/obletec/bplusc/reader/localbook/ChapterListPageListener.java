/*
 * Relays page-switch events from the chapter list's paging widget to LocalBookChapterList. Next
 * and previous go straight through, while a page change selects the new page only when it differs
 * from the list's current index, so a repeated report of the same page does nothing.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.widget.PageSwitchListener;

/**
 * 章节列表翻页监听
 */
class ChapterListPageListener implements PageSwitchListener {
	/**
	 * 章节列表弹窗
	 */
	final LocalBookChapterList chapterList;

	ChapterListPageListener(LocalBookChapterList chapterList) {
		super();
		this.chapterList = chapterList;
	}

	@Override
	public void onNextPage() {
		chapterList.showNextPage();
	}

	@Override
	public void onPreviousPage() {
		chapterList.showPreviousPage();
	}

	@Override
	public void onPageChanged(int newIndex, int oldIndex) {
        // 页码发生变化时才进行切换
        if (chapterList.currentIndex != newIndex) {
            chapterList.selectPage(newIndex);
        }
	}
}
