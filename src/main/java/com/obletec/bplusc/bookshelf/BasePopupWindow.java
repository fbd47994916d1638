/*
 * Popup base that always covers the host Activity from its top-left corner; the open and close
 * calls funnel into show() and dismiss(), so subclasses override those hooks to change animation.
 */
package com.obletec.bplusc.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.PopupWindow;

/**
 * 书架弹出窗口的基类：盖在当前界面之上显示，子类可替换显示和关闭的动画。
 */
public class BasePopupWindow extends PopupWindow {
    /**
     * Must be an Activity, because show() casts it to reach the window's decor view.
     */
    protected Context context;

    public BasePopupWindow(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 显示在当前Activity窗口的左上角
     */
    public void show() {
        showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Subclasses can override this or show(); the base just delegates.
     */
    public void showPopupWindow() {
        show();
    }

    public void closePopupWindow() {
        dismiss();
    }

    /**
     * Routes through closePopupWindow, so an override there also changes this path.
     */
    public void dismissWithAnimation() {
        closePopupWindow();
    }

    /**
     * 关闭窗口并释放引用
     */
    public void clearState() {
        // Calls dismiss() directly, skipping any closePopupWindow override and its animation.
        dismiss();
    }
}
