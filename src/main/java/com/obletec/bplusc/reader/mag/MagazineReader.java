/*
 * Activity that shows a magazine in a WebView filling the screen. A downloaded file path from the
 * intent wins; otherwise a content page address is built from the content id. The newest instance
 * is kept statically for other code to reach, and onDestroy clears it only while it still points
 * to this activity.
 */
package com.obletec.bplusc.reader.mag;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obletec.bplusc.dragview.SupportActivity;
import com.obletec.bplusc.reader.paper.ReadUrlBuilder;

/**
 * 杂志阅读：打开CONTENT_ID_TAG指定内容的内容页，已下载的打开下载的文件PATH，标题为BOOKNAME_TAG。
 */
public class MagazineReader extends SupportActivity {

    private static MagazineReader instance;

    private WebView webView;

    public static MagazineReader getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String bookName = getIntent().getStringExtra("BOOKNAME_TAG");
        if (bookName != null) {
            setTitle(bookName);
        }
        String path = getIntent().getStringExtra("PATH");
        // PATH wins over CONTENT_ID_TAG; with neither, ReadUrlBuilder.build returns null and
        // nothing is loaded.
        String url = path != null ? "file://" + path
                : ReadUrlBuilder.build(1, getIntent().getStringExtra("CONTENT_ID_TAG"));
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // Checked so that an older activity destroyed after a newer one was created leaves the
        // newer instance in place.
        if (instance == this) {
            instance = null;
        }
        webView.destroy();
        super.onDestroy();
    }
}
