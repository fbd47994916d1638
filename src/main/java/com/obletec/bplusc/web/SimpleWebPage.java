/*
 * A simple web screen that hosts a JSWebView and opens the URL returned by getPageUrl, which
 * subclasses can override. onCreate builds the view and shows each finished page's title in the
 * title bar. The back button and the back key share onBackClickListener, and onDestroy stops and
 * destroys the view.
 */
package com.obletec.bplusc.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.obletec.bplusc.dragview.SupportActivity;
import com.solraren.client.R;

/**
 * 简单网页界面：打开Intent中"URL"的页面，标题栏显示网页标题。
 * SIMPLE_PAGE_CLOSE_TAG为"true"时返回键直接关闭界面，否则先在网页历史中后退。
 */
public class SimpleWebPage extends SupportActivity {

    protected JSWebView mWebView;

    protected String mUrl;

    private boolean mCloseOnBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_simple_page_layout);
        // The URL comes from getPageUrl, so subclasses such as ExternalWebPage supply it from a
        // different extra.
        mUrl = getPageUrl();
        // Only the exact string "true" turns this on. A missing extra or any other value keeps
        // back-navigation through the page history.
        mCloseOnBack = "true".equals(getIntent().getStringExtra("SIMPLE_PAGE_CLOSE_TAG"));
        mWebView = new JSWebView(this);
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                String title = view.getTitle();
                // An empty title or "about:blank" leaves the previous title bar text unchanged.
                if (title != null && !title.equals("") && !title.equals("about:blank")) {
                    setTitleBarText(title);
                }
            }
        });
        FrameLayout content = (FrameLayout) findViewById(R.id.simple_page_content_frameLayout);
        content.addView(mWebView);
        // The view is already attached when the URL is checked. A null or empty URL closes the
        // screen without loading anything.
        if (TextUtils.isEmpty(mUrl)) {
            finish();
            return;
        }
        mWebView.loadUrl(mUrl);
    }

    /**
     * 要打开的页面地址
     */
    protected String getPageUrl() {
        return getIntent().getStringExtra("URL");
    }

    @Override
    public void onBackClickListener() {
        // Goes back through the page history only when close-on-back is off and history exists.
        // Every other case finishes the screen.
        if (!mCloseOnBack && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is consumed on key up, so the default back handling never finishes the
        // activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClickListener();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Loading is stopped before destroy, and the field is nulled so back handling and
            // RechargeWebPage.refresh skip the destroyed view.
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
