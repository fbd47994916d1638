/*
 * A LinearLayout that serves only as the root of the cancel/retry prompt shown after loading
 * fails. The release method empties it so that it stops holding its children and background.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 加载失败后的取消/重试提示(loading_data_cancel_view的根视图)。
 */
public class LoadingCancelView extends LinearLayout {

    public LoadingCancelView(Context context) {
        super(context);
    }

    public LoadingCancelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Drops the child views and the background.
     */
    public void release() {
        removeAllViews();
        setBackgroundDrawable(null);
    }
}
