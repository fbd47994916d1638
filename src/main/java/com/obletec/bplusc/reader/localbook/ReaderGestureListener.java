/*
 * Gesture callbacks for the reader page, of which only a single tap has an effect: it toggles the
 * tools bar when the tap lands inside the reader's contentRect while the page is at rest. Fling
 * and scroll return false and long press and show-press do nothing, so those gestures are not
 * consumed here.
 */
package com.obletec.bplusc.reader.localbook;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.obletec.bplusc.util.Logger;

/**
 * 手势识别监听器
 */
class ReaderGestureListener implements GestureDetector.OnGestureListener {
    /**
     * 阅读器
     */
    final LocalBookReader reader;

    /**
     * 包含的实例变量
     * 
     * @param reader
     *            阅读器实例
     */
    ReaderGestureListener(LocalBookReader reader) {
        super();
        this.reader = reader;
    }

    /**
     * @see android.view.GestureDetector.OnGestureListener#onDown(android.view.MotionEvent)
     */
    @Override
    public boolean onDown(MotionEvent e) {
        // Every down event is accepted, so no touch is rejected at its start.
        return true;
    }

    /**
     * @see android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent,
     *      android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return false;
    }

    /**
     * @see android.view.GestureDetector.OnGestureListener#onLongPress(android.view.MotionEvent)
     */
    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * @see android.view.GestureDetector.OnGestureListener#onScroll(android.view.MotionEvent,
     *      android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    /**
     * @see android.view.GestureDetector.OnGestureListener#onShowPress(android.view.MotionEvent)
     */
    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * @param e
     *            触摸事件源
     * @return 是否处理了该事件
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Logger.d("LocalBookReader", "onSingleTapUp()");
        // The tap is considered only when the page widget is idle, the tools bar is hidden and the
        // content layout menu is closed; otherwise it falls through to return false.
        if (this.reader.pageFlipWidget.isIdle() && this.reader.toolsBar.isHidden()
                && !this.reader.contentLayout.isMenuOpen()) {
            // 点击落在主控栏按钮区域内
            if (this.reader.contentRect != null
                    && (this.reader.contentRect.contains((int) e.getX(), (int) e.getY()))) {
                // 切换主控栏
                this.reader.toolsBar.toggle();
                return true;
            }
        }
        // False tells the caller the tap was not used here, so it can be handled elsewhere.
        return false;
    }
}
