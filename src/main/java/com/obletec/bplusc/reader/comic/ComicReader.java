/*
 * Activity that shows one comic or image book in a WebView, with a guide overlay stacked above it
 * in a FrameLayout. The running instance is kept in a static field, so other code can reach it
 * through getInstance and drive the guide. setGuideVisible only records the choice and
 * refreshGuide applies it, so both must be called. Clicking the overlay hides it through the same
 * two calls.
 */
package com.obletec.bplusc.reader.comic;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obletec.bplusc.dragview.SupportActivity;
import com.obletec.bplusc.reader.paper.ReadUrlBuilder;
import com.solraren.client.R;

/**
 * 漫画/图片阅读：打开CONTENT_ID_TAG指定内容的内容页，已下载的打开下载的文件PATH，标题为BOOKNAME_TAG。
 * 首次阅读时页面上显示操作引导(由ReadingOverlay打开)，点击引导关闭。
 */
public class ComicReader extends SupportActivity {

    private static ComicReader instance;

    /** 操作引导已显示过 */
    public boolean guideShown;

    private boolean guideVisible;

    private TextView guideView;

    private WebView webView;

    public static ComicReader getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any earlier instance is replaced here. onDestroy clears the field only if it still
        // points to this activity, so an older activity destroyed late does not clear a newer one.
        instance = this;
        FrameLayout layout = new FrameLayout(this);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        layout.addView(webView);
        guideView = new TextView(this);
        guideView.setText(R.string.comic_reader_guide);
        guideView.setGravity(Gravity.CENTER);
        guideView.setBackgroundColor(0xAA000000);
        guideView.setTextColor(0xFFFFFFFF);
        guideView.setVisibility(View.GONE);
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGuideVisible(false);
                refreshGuide();
            }
        });
        layout.addView(guideView);
        setContentView(layout);
        String bookName = getIntent().getStringExtra("BOOKNAME_TAG");
        if (bookName != null) {
            setTitle(bookName);
        }
        String path = getIntent().getStringExtra("PATH");
        // A downloaded file path wins over the content id. If the built URL is null, the view
        // stays empty.
        String url = path != null ? "file://" + path
                : ReadUrlBuilder.build(1, getIntent().getStringExtra("CONTENT_ID_TAG"));
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    public void setGuideVisible(boolean visible) {
        guideVisible = visible;
    }

    /**
     * 按setGuideVisible的设置显示或隐藏操作引导
     */
    public void refreshGuide() {
        guideView.setVisibility(guideVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        webView.destroy();
        super.onDestroy();
    }
}
