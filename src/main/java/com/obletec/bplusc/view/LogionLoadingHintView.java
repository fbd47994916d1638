/*
 * A full-page loading hint for web pages. Its two methods are only other names for the inherited
 * startLoading and stopLoading, which makes it behave exactly like LoadingHintView.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 网页加载时的整页加载提示(logion_loading_data_hint的根视图)。
 */
public class LogionLoadingHintView extends LoadingHintView {

    public LogionLoadingHintView(Context context) {
        super(context);
    }

    public LogionLoadingHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLoadingAnimation() {
        startLoading();
    }

    public void stopLoadingAnimation() {
        stopLoading();
    }
}
