/*
 * Shows contentView as a title-less dialog pinned to the bottom of the screen at full display
 * width, with the mystyle window animation and slight transparency. It closes on an outside touch
 * or a Menu key press, and release frees the content view and clears the fields.
 */
package com.obletec.bplusc.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.obletec.bplusc.view.SlideMenuView;
import com.solraren.client.R;

public class BottomDialog extends Dialog {

    private SlideMenuView contentView;
    private WindowManager.LayoutParams layoutParams;

    private Context context;

    protected BottomDialog() {
        super(null);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * 设置Dialog启动时没有标题
         */
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // This comes after the no-title request, because window features can't be requested once
        // content is set.
        setContentView(contentView, layoutParams);
        /**
         * 设置Dialog的背景透明度
         */
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // A dimAmount of 0 together with FLAG_DIM_BEHIND leaves the area behind undimmed, while
        // alpha 0.96 makes the dialog itself slightly see-through.
        params.dimAmount = 0F;
        params.alpha = 0.96F;
        params.width = displayMetrics.widthPixels;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        /**
         * 获得window窗口
         */
        Window window = this.getWindow();
        /**
         * 设置窗口的内容页往底部
         */
        window.setGravity(Gravity.BOTTOM);
        /**
         * 设置窗口动画的样式
         */
        window.setWindowAnimations(R.style.mystyle);
        /**
         * 点击窗口外部时关闭
         */
        setCanceledOnTouchOutside(true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A Menu press dismisses a showing dialog, and the event still goes on to the default
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (this.isShowing()) {
                dismiss();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 将不再使用的成员变量赋null值
     */
    public void release() {
        // Calling release twice is harmless, because the content view is released only while it is
        // non-null.
        if (contentView != null) {
            contentView.release();
            contentView = null;
        }

        layoutParams = null;
        context = null;
    }
}
