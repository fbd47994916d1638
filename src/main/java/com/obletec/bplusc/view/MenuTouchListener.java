/*
 * Touch listener for the content area that always returns false, so touches there are never
 * consumed and go on to normal view handling.
 */
package com.obletec.bplusc.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * 动画内容区域触屏事件监听器
 */
class MenuTouchListener implements View.OnTouchListener {
    final BookshelfMenuView menu;

    MenuTouchListener(BookshelfMenuView menu) {
        this.menu = menu;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
