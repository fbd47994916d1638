/*
 * Registers itself for global-layout events on the activity's decor view. On each layout pass it
 * compares the window height with the visible frame to track whether a soft keyboard covers the
 * screen, and it reports only changes of that state.
 */
package com.obletec.bplusc.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 根据窗口可见区域的变化判断软键盘是否弹出：可见高度比窗口高度少四分之一以上视为软键盘显示
 */
class KeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    final Context context;

    private View rootView;

    private SoftKeyboardListener listener;

    private boolean shown = false;

    KeyboardHelper(Context context) {
        this.context = context;
    }

    /**
     * 监听activity窗口的布局变化，软键盘状态改变时通知listener
     */
    void attach(Activity activity, SoftKeyboardListener listener) {
        this.listener = listener;
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int height = rootView.getHeight();
        // Example: a 1920-pixel window with a 1200-pixel visible frame leaves 720 hidden, which is
        // more than 480, so the keyboard counts as shown; a height of 0 before the first layout
        // always counts as hidden.
        boolean nowShown = height > 0 && height - visible.height() > height / 4;
        if (nowShown != shown) {
            shown = nowShown;
            if (listener != null) {
                listener.onSoftKeyboardStateChanged(nowShown);
            }
        }
    }
}
