/*
 * Single callback reporting the new reading mode as an int.
 */
package com.obletec.bplusc.reader.pdf.toolbar;

/**
 * 阅读方式切换：0 滚动，其他 滑动翻页
 */
public interface ViewModeChangeListener {

	void onViewModeChanged(int mode);
}
