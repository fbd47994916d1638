/*
 * Connects a WebView's loading progress to a horizontal ProgressBar. The constructor installs the
 * chrome client on the given view. startLoad resets the bar and shows it, and the client hides it
 * again at 100. The bar is created unattached, and this class never adds it to a parent.
 */
package com.obletec.bplusc.web.controls;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 网页加载进度条：WebChromeClient把网页的加载进度显示在横向进度条上，加载完成后隐藏。
 */
public class ProgressBarImplBlock {

    private ProgressBar mProgressBar;

    /**
     * The bar is read on every callback, so after clear the client keeps running but changes
     * nothing.
     */
    public WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (mProgressBar != null) {
                mProgressBar.setProgress(newProgress);
                // Any value at or above 100 hides the bar. Only startLoad shows it again.
                if (newProgress >= 100) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    public ProgressBarImplBlock(Context context, WebView webView) {
        // The horizontal style attribute gives a determinate bar. The maximum of 100 matches the
        // progress range the chrome client reports.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        mProgressBar.setVisibility(View.INVISIBLE);
        // This replaces any chrome client previously set on the view.
        webView.setWebChromeClient(mWebChromeClient);
    }

    /**
     * 开始加载：进度归零并显示
     */
    public void startLoad() {
        // Resetting to 0 before showing keeps the bar from flashing the previous page's final
        // value.
        if (mProgressBar != null) {
            mProgressBar.setProgress(0);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    public WebChromeClient getWebChromeClient() {
        return mWebChromeClient;
    }

    /**
     * After this call startLoad and the chrome client do nothing. The bar can no longer be reached
     * through getProgressBar.
     */
    public void clear() {
        mProgressBar = null;
    }
}
