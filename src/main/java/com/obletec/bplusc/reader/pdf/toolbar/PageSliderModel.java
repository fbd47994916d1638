/*
 * Holds a current page clamped to a fixed range, starting at the lower bound.
 */
package com.obletec.bplusc.reader.pdf.toolbar;

import android.content.Context;

/**
 * 页码进度的数据：页码范围和当前页(从1开始)
 */
public class PageSliderModel {

	private final int minPage;

	private final int maxPage;

	private int currentPage;

	public PageSliderModel(Context context, int minPage, int maxPage) {
		this.minPage = minPage;
		this.maxPage = maxPage;
		this.currentPage = minPage;
	}

	/**
	 * 超出范围的页码取最近的边界
	 */
	public void setCurrentPage(int page) {
		// Example: a range of 1 to 50 turns 0 into 1 and 75 into 50.
		currentPage = Math.max(minPage, Math.min(page, maxPage));
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getMaxPage() {
		return maxPage;
	}
}
