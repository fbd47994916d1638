/*
 * Callback through which a page view reports a classified tap.
 */
package com.obletec.bplusc.reader.pdf;

import android.view.MotionEvent;

/**
 * 页面上的点击：1 左侧(上一页)，2 右侧(下一页)，3 中间(显示或隐藏菜单)
 */
public interface TouchActionListener {

	void onTouchAction(int actionID, MotionEvent event);
}
