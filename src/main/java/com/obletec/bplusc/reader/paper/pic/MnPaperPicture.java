/*
 * Activity that shows a picture newspaper: a WebView filling the screen loads the URL extra under
 * the BOOKNAME_TAG title. A missing title keeps the default title and a missing URL leaves the
 * page blank. It keeps no static instance, so other code cannot reach it to pause its page.
 */
package com.obletec.bplusc.reader.paper.pic;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obletec.bplusc.dragview.SupportActivity;

/**
 * 图片报纸：打开URL指定的图片报页面，标题为BOOKNAME_TAG。
 */
public class MnPaperPicture extends SupportActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String title = getIntent().getStringExtra("BOOKNAME_TAG");
        if (title != null) {
            setTitle(title);
        }
        String url = getIntent().getStringExtra("URL");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
