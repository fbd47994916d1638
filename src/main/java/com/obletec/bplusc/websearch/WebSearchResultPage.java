/*
 * Runs a search-result screen. onCreate stacks the search bar above a frame holding the web view,
 * a progress bar and a loading hint, registers one receiver for four broadcast actions, then opens
 * the intent's URL or finishes if there is none. Every load, including reload and searches started
 * from the title bar, goes through openUrl, which records the reload address, picks a cache mode,
 * shows the hint and arms a single timeout timer. The web view client, timeout handler and
 * receiver are each given this activity, and onDestroy tears down the timer, receiver, title and
 * web view in that order.
 */
package com.obletec.bplusc.websearch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obletec.bplusc.dragview.SupportActivity;
import com.obletec.bplusc.view.FloatingCoinView;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.web.FilterWebView;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.solraren.client.R;

import java.util.Timer;

/**
 * 搜索结果页面：顶部是再次搜索的输入框，下面的网页打开Intent中"URL"的搜索结果。
 * 搜索结果页内的链接留在本页，其他链接在CommonWebPage中打开。Intent参数Keyword(或VoiceText)为搜索关键字。
 */
public class WebSearchResultPage extends SupportActivity {

    /**
     * Delay in milliseconds passed to Timer.schedule: 45 * 1000 = 45000, which is 45 seconds.
     */
    private static final int TIME_OUT_DELAY = 45 * 1000;

    /**
     * Created in onCreate and set to null in onDestroy; openUrl and the lifecycle methods check
     * for null, so calls made after destruction do nothing.
     */
    FilterWebView webView;

    /**
     * Built during field initialization with this activity, before onCreate runs, and attached to
     * the web view in onCreate.
     */
    WebViewClient webViewClient = new PageWebViewClient(this);

    Handler timeoutHandler = new TimeoutHandler(this);

    /**
     * The one pending timeout timer, non-null while a load is being timed; it is only touched
     * inside the synchronized startTimeoutTimer and hideLoading.
     */
    private Timer timer;

    ProgressBarImplBlock loader;

    /** 启动时留下的整屏加载层，网页开始加载时关闭 */
    FloatingCoinView loadingBar;

    private LogionLoadingHintView loadingHintView;

    private FrameLayout contentLayout;

    private WebSearchResultTitle searchTitle;

    /**
     * Unregistered and set to null in onDestroy, so it is unregistered at most once.
     */
    private BroadcastReceiver receiver = new SearchActionReceiver(this);

    /** 重新加载的地址 */
    String currentUrl;

    String pageTitle;

    /** 正在显示错误页 */
    boolean hasError = false;

    /** 本次加载出错 */
    boolean hasLoadError = false;

    /** 本次加载成功 */
    private boolean loaded = false;

    /**
     * Cleared by every openUrl; if it is true at onResume, the page reloads currentUrl without
     * cache.
     */
    boolean sessionRefreshing = false;

    boolean trackingPaused = false;

    String lastTrackedUrl;

    /** 网页加载完成后交给推送处理的消息 */
    String token;

    boolean tokenPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, so it comes ahead of the layout
        // setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_simple_page_layout);
        // Keyword wins; VoiceText is read only when Keyword is absent, and a null from both
        // becomes an empty string in WebSearchResultTitle.
        String keyword = getIntent().getStringExtra("Keyword");
        if (keyword == null) {
            keyword = getIntent().getStringExtra("VoiceText");
        }
        String url = getIntent().getStringExtra("URL");

        LinearLayout pageLayout = new LinearLayout(this);
        pageLayout.setOrientation(LinearLayout.VERTICAL);
        searchTitle = new WebSearchResultTitle(this, keyword);
        pageLayout.addView(searchTitle, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        contentLayout = new FrameLayout(this);
        // Height 0 with weight 1 makes the content frame fill all the vertical space the title
        // leaves.
        pageLayout.addView(contentLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        ((FrameLayout) findViewById(R.id.simple_page_content_frameLayout)).addView(pageLayout);

        webView = new FilterWebView(this);
        webView.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
        webView.setWebViewClient(webViewClient);
        webView.setVisibility(View.INVISIBLE);
        loader = new ProgressBarImplBlock(this, webView);
        // FrameLayout draws children in the order they are added: the web view at the bottom, the
        // progress bar over its top edge, and the loading hint added last over both.
        contentLayout.addView(webView);
        contentLayout.addView(loader.getProgressBar(), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        loadingHintView = (LogionLoadingHintView) LayoutInflater.from(this)
                .inflate(R.layout.logion_loading_data_hint, null);
        contentLayout.addView(loadingHintView);
        loadingBar = FloatingCoinView.getFloatingView();

        // The receiver is registered before the URL check, so a page that finishes at once still
        // has one, and onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("WEB_VIEW_REFRESH_ACTIONcom.solraren.client");
        filter.addAction("CHANGE_CITY_REFRESH_ACTIONcom.solraren.client");
        filter.addAction("VOICESEARCH");
        filter.addAction("FINISH_COMMON_WEB_PAGEcom.solraren.client");
        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);

        // A null or empty URL closes the page without loading anything; the cleanup in onDestroy
        // still runs.
        if (url == null || url.length() == 0) {
            finish();
            return;
        }
        openUrl(url, true);
    }

    /**
     * 打开地址，clearCache为true时不用缓存
     */
    final void openUrl(String url, boolean clearCache) {
        // Calls after onDestroy has nulled the web view return here.
        if (webView == null) {
            return;
        }
        // Resets the per-load flags first, so an earlier failure or pending refresh does not carry
        // over into this load.
        hasLoadError = false;
        sessionRefreshing = false;
        // Only URLs that FilterWebView accepts become the reload address. An invalid URL is still
        // loaded below, but reload reopens the last valid one.
        if (FilterWebView.isUrlValide(url)) {
            currentUrl = url;
        }
        if (clearCache) {
            // The script runs in the page currently shown, before loadUrl replaces it; the cache
            // mode set in either branch applies to the loadUrl below.
            webView.loadUrl("javascript:clearSessionStorage()");
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.loadUrl(url);
        if (loadingHintView != null) {
            loadingHintView.startLoading();
            loadingHintView.setVisibility(View.VISIBLE);
        }
        // If a timer is already pending, nothing new is armed, so back-to-back loads keep the
        // first deadline until hideLoading cancels it.
        startTimeoutTimer();
    }

    final void reload() {
        openUrl(currentUrl, true);
    }

    /**
     * 搜索结果页内的链接(翻页、换类型)留在本页
     */
    final boolean isInternalUrl(String url) {
        // A plain substring test: any URL containing t_search.jsp, in its path or its query,
        // counts as internal, and null never does.
        return url != null && url.contains("t_search.jsp");
    }

    final void setLoading(boolean success) {
        // onBackClickListener steps back through the web view's history only when this is true.
        loaded = success;
    }

    /**
     * 网页开始加载：等待超时，显示错误页时除外
     */
    final void refreshState() {
        // No timeout is armed while an error page is showing.
        if (!hasError) {
            startTimeoutTimer();
        }
    }

    /**
     * 收起整页加载提示，显示网页
     */
    final void showContent() {
        if (loadingHintView != null) {
            loadingHintView.stopLoading();
            loadingHintView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载结束，停止超时计时(也在计时线程中调用)
     */
    final synchronized void hideLoading() {
        // cancel ends the timer thread and purge drops the cancelled task. Clearing the field lets
        // the next startTimeoutTimer build a fresh Timer, because a cancelled Timer cannot
        // schedule again.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Shares the activity lock with hideLoading, so creating and cancelling the timer cannot
     * interleave between the UI thread and the timer thread.
     */
    private synchronized void startTimeoutTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new LoadTimeoutTask(this), TIME_OUT_DELAY);
        }
    }

    /**
     * 去掉地址中的tokenid参数，用于比较页面
     */
    static String normalizeUrl(WebSearchResultPage page, String url) {
        if (url == null) {
            return "";
        }
        // Drops everything from the first "&tokenid=" onward, including any later parameters:
        // "a.jsp?q=x&tokenid=7&p=2" gives "a.jsp?q=x". A tokenid that directly follows "?" is
        // kept.
        int tokenStartIndex = url.indexOf("&tokenid=");
        if (tokenStartIndex != -1) {
            url = url.substring(0, tokenStartIndex);
        }
        return url;
    }

    @Override
    public void onBackClickListener() {
        // Goes back in the web history only after a successful load when history exists; otherwise
        // it closes the page.
        if (loaded && webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true consumes the key-up, so Activity's own back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClickListener();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackingPaused = false;
        if (webView != null) {
            webView.onResume();
        }
        if (sessionRefreshing) {
            reload();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        trackingPaused = true;
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so its task is not left pending while the rest of the page
        // is torn down.
        hideLoading();
        timeoutHandler = null;
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (searchTitle != null) {
            searchTitle.release();
        }
        if (webView != null) {
            // Loading stops before destroy, and the null that follows turns later openUrl, back
            // and lifecycle calls into no-ops.
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        if (loader != null) {
            loader.clear();
        }
        if (loadingHintView != null) {
            loadingHintView.release();
            loadingHintView = null;
        }
        super.onDestroy();
    }
}
