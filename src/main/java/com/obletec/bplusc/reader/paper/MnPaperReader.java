/*
 * Activity that shows a newspaper in a WebView. It loads a local file when MN_PAPER_FROM_LOCAL_MEB
 * is true, or else the URL extra, and takes its title from the extra that matches. The newest
 * instance is published statically so that other players can pause the page through pauseReading
 * or stopSpeaking, and both of those end in WebView.onPause.
 */
package com.obletec.bplusc.reader.paper;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obletec.bplusc.dragview.SupportActivity;

/**
 * 报纸阅读：打开URL指定的报纸页面；MN_PAPER_FROM_LOCAL_MEB为true时打开本地报纸文件MN_PAPER_MEB_PATH，
 * 标题为MN_PAPER_MEB_PAPER_NAME。
 */
public class MnPaperReader extends SupportActivity {

    private static MnPaperReader instance;

    private WebView webView;

    public static MnPaperReader getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String title;
        String url;
        if (getIntent().getBooleanExtra("MN_PAPER_FROM_LOCAL_MEB", false)) {
            title = getIntent().getStringExtra("MN_PAPER_MEB_PAPER_NAME");
            String path = getIntent().getStringExtra("MN_PAPER_MEB_PATH");
            // A missing path leaves url null, so the page stays blank instead of loading a file
            // address built from null.
            url = path == null ? null : "file://" + path;
        } else {
            title = getIntent().getStringExtra("BOOKNAME_TAG");
            url = getIntent().getStringExtra("URL");
        }
        if (title != null) {
            setTitle(title);
        }
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * 暂停页面中的声音和动画(收音机开始播放时)
     */
    public void pauseReading() {
        // WebView.onPause pauses the page's processing, such as animations and media, but the page
        // stays loaded.
        webView.onPause();
    }

    /**
     * 停止页面中的朗读(听书开始播放时)
     */
    public void stopSpeaking() {
        pauseReading();
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points to this activity, so destroying an older reader after
        // a newer one opened keeps the newer one reachable.
        if (instance == this) {
            instance = null;
        }
        webView.destroy();
        super.onDestroy();
    }
}
