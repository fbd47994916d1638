/*
 * Forwards every global layout pass of the watched view tree to the reader's updateLayoutSize.
 * This runs on any layout pass, not only when the keyboard appears or hides.
 */
package com.obletec.bplusc.reader.book;

import android.view.ViewTreeObserver;

/**
 * 布局监听器，键盘弹出与隐藏时触发阅读器的布局尺寸更新
 *
 */
class ReaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final private BookReader reader;
	
	ReaderLayoutListener( BookReader reader ) {
		this.reader = reader;
	}
	
	@Override
	public void onGlobalLayout() {
		reader.updateLayoutSize( );
	}

}
