/*
 * Hosts one web page in an activity built around FilterWebView, wrapped in pull-to-refresh, a
 * progress bar and a loading hint, and sends every link, load error and timeout back through its
 * own loadUrl. Loads start in loadUrl or onResume, and both arm a 45-second timer. The
 * WebViewClient callbacks then either mark the page as succeeded or swap in the bundled
 * error.html, and both paths stop the timer. Broadcast receivers push download and install
 * progress into the page and trigger reloads or session recovery. A static instance keeps at most
 * one such page alive, and clear() undoes what onCreate and initData set up.
 */
package com.obletec.bplusc.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.daoframework.GexinPushInfo;
import com.obletec.bplusc.dragview.LoadingActivity;
import com.obletec.bplusc.dragview.SupportActivity;
import com.obletec.bplusc.gexin.GexinTokenManager;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.fm.RadioFMActivity;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.mainscreen.BlockContentView;
import com.obletec.bplusc.reader.ui.mainscreen.BlockViewCallback;
import com.obletec.bplusc.reader.widget.ReadingOverlay;
import com.obletec.bplusc.reader.AnimationEndListener;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StoragePaths;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.solraren.client.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements BlockViewCallback so BlockContentView can call pullRefreshStart when the user pulls
 * to refresh.
 */
public class CommonWebPage extends SupportActivity implements BlockViewCallback {
    public static final String SHOW_BACK_MM_BAR = "SHOW_BACK_MM_BAR";
    public static String TOP_TITLE_ID_BOOKSTORE = "0";// 书城
    public static String TOP_TITLE_ID_SETTING = "1";// 设置
    /**
     * Most recently created page. onCreate finishes the previous one when isSingle is true, and
     * clear() resets this field only if it still points at the page being cleared.
     */
    private static CommonWebPage mInstance;

    private final String TAG = "CommonWebPage";

    /**
     * 45 000 ms, measured from the first startTimeoutTimer call since the last stop, because
     * starting a timer that is already running does nothing.
     */
    private final int TIME_OUT_DELAY = 45 * 1000;

    FilterWebView mWebView;

    String mUrl;

    private boolean mIsKeyDown = false;

    private Timer mTimer;

    private CommonWebPage.TimeoutTask mTimeoutTask;

    ProgressBarImplBlock mProgressBar;

    /**
     * True until loadUrl starts a load, and set back to true by any error. While it is true,
     * onPageFinished and onLoadResource skip their success handling and onResume reloads the page.
     * Starting as true is what makes the first onResume perform the initial load.
     */
    boolean mHasCanceled = true;

    /**
     * Set by the refresh broadcast on session loss, or by onResume when the getMMState value
     * changes. The next onResume then reloads with the cache cleared.
     */
    boolean mNeedRefresh = false;

    /**
     * Whether the current URL has shown content. onBackClickListener finishes the page while this
     * is false, and loadUrl hides the back bar only once it is true.
     */
    boolean mHasEverSucceeded = false;

    /**
     * When true, creating a new page finishes the one held in mInstance, so tab links that open a
     * new CommonWebPage replace the current page instead of stacking on it.
     */
    protected boolean isSingle = true;

    FrameLayout mContentLayout;

    LogionLoadingHintView mLogionLoadingHintView;

    private FrameLayout mPageContentLayout;

    GexinPushInfo mGexinItemData;

    boolean mIsFromNotice = false;

    private boolean isFromMyspace = false;

    private boolean mIsFromBindBank = false;

    private String mBindBankTitle;

    private FrameLayout frame;

    private BlockContentView mPullRefreshView;

    /**
     * Lets onPageFinished tell the bundled error page apart from a real about:blank, which would
     * otherwise finish the activity.
     */
    boolean mIsErrorPage = false;

    String mTitleText;

    WebViewClient mWebViewClient = new WebViewClient() {

        // Always returns true, so the WebView never navigates on its own. Sms links go to the
        // messaging app, one portal host is replaced by error.html, tab links open a new page, and
        // everything else goes through loadUrl so the timer and flags stay in step.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.indexOf("sms:") != -1) {
                // Takes everything after the first "sms:", wherever it occurs in the URL; for
                // "sms:12345" the intent URI is "smsto:12345".
                String smsUrl = url.substring(url.indexOf("sms:") + 4);
                Uri uri = Uri.parse("smsto:" + smsUrl);
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(it);
            }else if(url.contains("tel:")){
                // tel: links are swallowed without further handling
            } else {
                if (url.contains("http://m.portal.example")) {
                    view.loadDataWithBaseURL("file:///android_asset/error.html",
                            DeviceInfo.readAssetFile(CommonWebPage.this, "error.html"), "text/html", "utf-8",
                            null);
                    mIsErrorPage = true;
                } else {
                    // A URL containing "ftl_isTab=2" opens in a fresh CommonWebPage; with isSingle
                    // set, that page's onCreate finishes this one.
                    if (isTabUrl(url)) {
                        Intent intent = new Intent(CommonWebPage.this, CommonWebPage.class);
                        intent.putExtra("URL", url);
                        startActivity(intent);
                    } else {
                        // Passing null turns off side dragging for the page about to load, and the
                        // load keeps using the cache.
                        setActivityParams(null);
                        loadUrl(url, false);
                    }
                }  
            }
            return true;
        }

        // Shows progress and the loading hint, closes the page on about:blank, records the URL and
        // arms the timeout.
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (mProgressBar != null) {
                mProgressBar.startLoad();
            }
            if (mLogionLoadingHintView != null) {
                mLogionLoadingHintView.startLoading();
                mLogionLoadingHintView.setVisibility(View.VISIBLE);
            }
            Logger.debug(TAG, "onPageStarted URL=" + url);
            if (url.contains("about:blank")) {
                finish();
            } else {
                if (url.contains("http")) {
                    // mUrl, the URL reused by refresh and onResume, is updated only for http pages
                    // that are not /l/s.jsp and that FilterWebView.isUrlValide accepts. Any other
                    // page leaves the last accepted URL in place.
                    if (!url.contains("/l/s.jsp")){
                        if (FilterWebView.isUrlValide(url)) {
                            mUrl = url;
                        }
                        Logger.debug("Marlow", "onPageStarted() ------>>  mUrl " + mUrl);
                    }
                }
                // The error page is local, so no timeout is armed for it.
                if (!url.equalsIgnoreCase("file:///android_asset/error.html")){
                    startTimeoutTimer();
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.debug(TAG, "onPageFinished URL=" + url);

            // A null or empty finished URL closes the page outright.
            if (url == null || url.equals("")) {
                finish();
                return;
            }

            // about:blank also finishes the page, except when it follows the error page.
            if (url.contains("about:blank") && !mIsErrorPage) {
                finish();
            } else {
                // The search-result load time is reported on every finish that is not about:blank,
                // including the error page.
                Analytics.reportTime(CommonWebPage.this, "time_searchResult_load", null);
               if (mContentType !=null && "1".equals(mContentType)) {
                    Analytics.reportTime(CommonWebPage.this, "time_bookReaderPage_toDetail", null);
               }
                // Success handling runs only for loads started by loadUrl since the last error.
                // After onReceivedError loads error.html, mHasCanceled stays true, so the error
                // page is never counted as success and does not change the title.
                if (!mHasCanceled) {
                    mHasEverSucceeded = true;
                    pullRefreshFinish(true);
                    mTitleText = view.getTitle();
                    if (mTitleText != null && !mTitleText.equals("")
                            && !mTitleText.equals("about:blank")) {
                        setTitleBarText(mTitleText);
                        Logger.info("Quinby", "setTitle : " + getClass());
                    }
                    if (mWebView != null) {
                        mWebView.setVisibility(View.VISIBLE);
                    }
                    hideLogionLoadingHintView();
                    stopTimeoutTimer();
                    mIsErrorPage = false;
                }
                // The push item is sent once per page, on the first finished load, and then the
                // flag is cleared.
                if (mIsFromNotice) {
                    GexinTokenManager.getInstance(CommonWebPage.this).sendItem(mGexinItemData);
                    mIsFromNotice = false;
                }
            }
        }

        // Also called by the timeout handler with code 0 and a null description and URL, so it
        // reads neither argument. It marks the load as failed, shows error.html on the page
        // background color and stops the timer, leaving mHasCanceled true so the next onResume
        // retries.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String url) {
            mHasCanceled = true;
            mHasEverSucceeded = false;
            pullRefreshFinish(false);
            if (mWebView != null) {
                mWebView.setVisibility(View.VISIBLE);
            }            
            view.loadDataWithBaseURL("file:///android_asset/error.html",
                    DeviceInfo.readAssetFile(CommonWebPage.this, "error.html"),
                    "text/html",
                    "utf-8", null);
            view.setBackgroundColor(getResources()
                    .getColor(R.color.background_color_oct));
            mIsErrorPage = true;
            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The load is cancelled rather than allowed to proceed, and the page then takes the
            // same path as onReceivedError.
            handler.cancel();
            mHasCanceled = true;
            mHasEverSucceeded = false;
            pullRefreshFinish(false);
            if (mWebView != null) {
                mWebView.setVisibility(View.VISIBLE);
            }            
            view.loadDataWithBaseURL("file:///android_asset/error.html",
                    DeviceInfo.readAssetFile(CommonWebPage.this, "error.html"), "text/html",
                    "utf-8", null);
            
            mIsErrorPage = true;
            view.setBackgroundColor(getResources().getColor(
                    R.color.background_color_oct));
            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Logger.debug(TAG, "onLoadResource URL=" + url);
            // Loading a page resource, as judged by StringUtil.isPageResource, counts as success
            // early, so on slow pages the hint and timer stop before onPageFinished.
            if (!mHasCanceled && StringUtil.isPageResource(url)) {
                mHasEverSucceeded = true;
                pullRefreshFinish(true);
                if (mWebView != null) {
                    mWebView.setVisibility(View.VISIBLE);
                }               
                hideLogionLoadingHintView();
                stopTimeoutTimer();
            }
        }
    };

    /**
     * Created on the thread that builds the activity, so TimeoutTask, which runs on the Timer
     * thread, reaches the UI thread through it.
     */
    Handler mTimeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // clear() nulls this handler, so a message handled after destroy does nothing.
            if (mTimeoutHandler != null) {
                if (mWebView != null) {
                    mWebView.stopLoading();
                    if (mWebViewClient != null) {
                        mWebViewClient.onReceivedError(mWebView,
                                0, null, null);
                    }                    
                }
                hideLogionLoadingHintView();
            }
        }
    };
    /**
     * Snapshot of mWebView.getMMState taken in initView. onResume compares the current value
     * against it to force a clean reload when it changes.
     */
    private int mMMStatus;

    public static CommonWebPage getInstance() {
        return mInstance;
    }

    /**
     * Maps package installs and removals to page status codes for the product tied to that package
     * in mWebView.productIdMap. productId stays null when the map has no entry.
     */
    private BroadcastReceiver mInstallBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(intent.getAction())) {
                String productId = null;
                // Package broadcasts carry a package: URI, so the scheme-specific part is the bare
                // package name, such as com.example.app.
                String packageName = intent.getData().getSchemeSpecificPart();
                if (mWebView.productIdMap != null)
                    productId = mWebView.productIdMap.get(packageName);
                mWebView.notifyDownloadProgress("4", "", productId);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(intent.getAction())) {
                String productId = null;
                String packageName = intent.getData().getSchemeSpecificPart();
                if (mWebView.productIdMap != null)
                    productId = mWebView.productIdMap.get(packageName);
                // Removal reports "5" unless a config file named from the prefix plus
                // "_<package>.cfg" exists and its localPath still points to an existing file. In
                // that case the page is sent "3" and redrawn.
                if (!(new File(StoragePaths.getApkConfigPrefix() + "_" + packageName + ".cfg")).exists())
                    mWebView.notifyDownloadProgress("5", "", productId);
                else {
                    String localPath = HttpUtils.getApkConfigValue(packageName, "localPath");
                    if (localPath != null && new File(localPath).exists()) {
                        mWebView.notifyDownloadProgress("3", "", productId);
                        mWebView.refreshView();
                    } else
                        mWebView.notifyDownloadProgress("5", "", productId);
                }
            }
        }

    };

    /**
     * Handles the page-level broadcasts registered in initData: reload and session recovery, city
     * change, voice search, close requests and APK download progress.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.info(TAG, "mBroadcastReceiver, action = " + action);
            if ("WEB_VIEW_REFRESH_ACTIONcom.solraren.client".equals(action)) {
                // This homepage URL is reloaded with its cache kept. Otherwise a pending mLoginB
                // flag is only consumed, and a session timeout clears cookies and loads
                // FilterWebView's success URL with the cache cleared.
                if (mUrl != null && mUrl.contains("http://wap.bookstore.example/hbc/p/MyPHomepage.jsp?vt=3")) {
                    loadUrl(mUrl, false);
                } else if (mWebView.mLoginB) {
                    mWebView.mLoginB = false;
                } else if (mWebView.sessionOut) {
                    mNeedRefresh = true;
                    mWebView.sessionOut = false;
                    if (FilterWebView.getSuccessUrl() != null
                            && !FilterWebView.getSuccessUrl().equalsIgnoreCase("")) {
                        mWebView.clearCookies(CommonWebPage.this);
                        loadUrl(FilterWebView.getSuccessUrl(), true);
                    }
                } else
                    mNeedRefresh = false;
            } else if ("CHANGE_CITY_REFRESH_ACTIONcom.solraren.client".equals(action)) {
                refresh();
            } else if ("VOICESEARCH".equals(action)) {
                // The keyword is URL-encoded and appended with "&", so it joins an existing query
                // string; "a b" becomes "&kw=a%20b".
                String keyword = intent.getStringExtra("KEYWORD");
                String searchUrl = intent.getStringExtra("URL");
                if (searchUrl != null && FilterWebView.isUrlValide(searchUrl)) {
                    mWebView.loadUrl(searchUrl + "&kw=" + Uri.encode(keyword));
                }
            }
            else if ("FINISH_COMMON_WEB_PAGEcom.solraren.client"
                    .equalsIgnoreCase(action)) {
                finish();
            } else if ("APK_DOWNLOAD_BROADCASTcom.solraren.client"
                    .equalsIgnoreCase(action)) {
                // A missing download record ends handling without any update to the page.
                BookInfo dd = (BookInfo)intent.getExtras().getSerializable("apk_download_data");
                if(dd==null){
                    return;
                }
                int state = dd.downloadState;
                int progress = dd.downloadedSize;
                int total = dd.totalSize;
                String productId = dd.productId;
                // Percentage with one decimal: 512 of 2048 gives "25.0%". A total of zero or less
                // gives "0.0%" instead of dividing by zero.
                float prg = 0;
                if (total <= 0)
                    prg = 0;
                else
                    prg = (float) progress / total * 100;
                String progressStr = String.format("%.1f", prg) + "%";
                // Download states map to page codes: 0 to "1", 1, 4, 5 and 6 to "2", 2 to "0" and
                // 3 to "3". Any other state sends nothing.
                switch (state) {
                    case 0:
                        mWebView.notifyDownloadProgress("1", progressStr, productId);
                        break;
                    case 1:
                    case 4:
                    case 5:
                    case 6:
                        mWebView.notifyDownloadProgress("2", progressStr, productId);
                        break;
                    case 2:
                        mWebView.notifyDownloadProgress("0", progressStr, productId);
                        break;
                    case 3:
                        mWebView.notifyDownloadProgress("3", progressStr, productId);
                        break;
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is set, so it comes before
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // When isSingle is set, only one page lives at a time: the previous instance is finished
        // and replaced.
        if (isSingle && (mInstance != null) && (mInstance != this)) {
            mInstance.finish();
            mInstance = null;
        }
        mInstance = this;
        this.setContentView(R.layout.common_simple_page_layout);
        // initData runs first because initView reads the intent flags that getIntentData stores.
        initData();
        initView();
        // The menu key flag is looked up by reflection because not every platform version has it
        try {
            // If the field is missing or inaccessible, the exceptions are ignored and the window
            // keeps its default flags.
            Class<WindowManager.LayoutParams> cls = WindowManager.LayoutParams.class;
            Field field = null;
            field = cls.getField("FLAG_NEEDS_MENU_KEY");
            int flags = field.getInt(null);
            this.getWindow().addFlags(flags);
        } catch (NoSuchFieldException e) {

        } catch (IllegalAccessException e) {

        }
    }

    /**
     * Both receivers registered here are unregistered in clear(), which runs from onDestroy.
     */
    private void initData() {
        getIntentData();
        IntentFilter intentFilter = new IntentFilter("WEB_VIEW_REFRESH_ACTIONcom.solraren.client");
         intentFilter.addAction("CHANGE_CITY_REFRESH_ACTIONcom.solraren.client");
        intentFilter.addAction("FINISH_COMMON_WEB_PAGEcom.solraren.client");
        intentFilter.addAction("VOICESEARCH");
        intentFilter.addAction("APK_DOWNLOAD_BROADCASTcom.solraren.client");
        // The page broadcasts are registered as not exported, so broadcasts from other apps do not
        // reach this receiver.
        registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts only match a filter that declares the package data scheme.
        filter.addDataScheme("package");
        registerReceiver(mInstallBroadcastReceiver, filter);
    }

    /**
     * A missing or empty URL finishes the activity, but the remaining extras are still read
     * because finish() does not return early. A URL that FilterWebView.isUrlValide rejects leaves
     * mUrl null.
     */
    private void getIntentData() {
        Intent intent = this.getIntent();
        if (intent.getStringExtra("URL") != null
                && intent.getStringExtra("URL").length() > 0) {
            
            String urlTemp = intent.getStringExtra("URL");
            Logger.debug("Marlow", "webView getIntentData() --->>>  " + urlTemp);
            if (FilterWebView.isUrlValide(urlTemp)) {
                mUrl = urlTemp;
            }
            Logger.debug("Marlow", "webView getIntentData() --->>> mUrl ---->>>  " + mUrl);
        } else {
            finish();
        }
        
        mIsFromNotice = intent.getBooleanExtra("isFromNotice", false);
        isFromMyspace = intent.getBooleanExtra("isFromMyspace", false);
        mIsFromBindBank = intent.getBooleanExtra("isFromBindBank", false);
        isTitleBarSearchVisible = intent.getIntExtra("isTitleBarSearchVisible", View.VISIBLE);
        isFromSetting = intent.getBooleanExtra("isFromSetting", false);//来自设置页面
        isFromSettingShare = intent.getBooleanExtra("isFromSettingShare", false);
        if (mIsFromNotice) {
            mGexinItemData = (GexinPushInfo) intent.getSerializableExtra("GexinItemData");
        }
        // mShowBackMMBar is static, so this sets the value shared by every instance and read by
        // getBackToMMStatus.
        mShowBackMMBar = intent.getBooleanExtra(SHOW_BACK_MM_BAR, false);
        mContentType=intent.getStringExtra("contentType");
        mIsBookMoreWonderFullPage = intent.getBooleanExtra("isBookMoreWonderFullPage", false);
    }

    private void initView() {
        Logger.info("Quinby", "Start WebPage :" + getClass());
        // The back bar exits the whole app through LocalMainActivity, and it stays hidden unless
        // the intent asked for it.
        mBackMMView = findViewById(R.id.common_secondary_mm_bar);
        mBackMMView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalMainActivity.getInstance().exitApp();
            }
        });
        if (mShowBackMMBar) {
            mBackMMView.setVisibility(View.VISIBLE);
        }

        mPageContentLayout = (FrameLayout)findViewById(R.id.simple_page_content_frameLayout);
        Intent intent = getIntent();
        String rightIcon = intent.getStringExtra("right_icon");
        // Right icon "1" (TOP_TITLE_ID_SETTING) shows the settings button and any other value
        // shows the bookstore button. Later checks hide buttons for settings, share and bind-bank
        // entries, and bind-bank hides all three.
        if (intent != null && rightIcon != null && rightIcon.equals(TOP_TITLE_ID_SETTING)) {
            setTitleBarSettingVisibility(View.VISIBLE);
        } else {
            setTitleBarBookStoreVisibility(View.VISIBLE);
        }
        setTitleBarSearchVisibility(View.VISIBLE);
        if (isFromSettingShare) {
            setTitleBarBookStoreVisibility(View.GONE);
            setTitleBarSearchVisibility(View.GONE);
        }
        if (isFromSetting) {
            setTitleBarBookStoreVisibility(View.GONE);
            setTitleBarSearchVisibility(View.GONE);
            Logger.info("Quinby", "isFromSetting : setVisibile Gone");
        }
        mWebView = new FilterWebView(this, this);
        if (mIsFromBindBank) {
            setTitleBarBookStoreVisibility(View.GONE);
            setTitleBarSettingVisibility(View.GONE);
            setTitleBarSearchVisibility(View.GONE);
        }
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        mWebView.setBackgroundColor(ColorUtil.getColor(R.color.background_color_oct));
        mWebView.setWebViewClient(mWebViewClient);
        mMMStatus = mWebView.getMMState(this);

        mContentLayout = new FrameLayout(this);
        mContentLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        // The progress bar supplies the WebChromeClient that Analytics binds below, so it must
        // exist before bindWebView is called.
        mProgressBar = new ProgressBarImplBlock(this, mWebView);
        mContentLayout.addView(mWebView);
        if(isEventswebpage())
        {
            LayoutInflater inflater = LayoutInflater.from(this);
            View eventswebviewclose = inflater.inflate(R.layout.eventswebviewcloselayout, null);
            ImageView eventswebviewImgClose = (ImageView)eventswebviewclose.findViewById(R.id.eventswebview_img_close);
            mContentLayout.addView(eventswebviewclose);
            eventswebviewImgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        Analytics.bindWebView(this, mWebView, mProgressBar.mWebChromeClient);

        // Layering: mPageContentLayout holds frame with the loading hint above it. frame holds the
        // pull-to-refresh view, which wraps mContentLayout and the WebView, with the progress bar
        // on top.
        mPullRefreshView = new BlockContentView(this, mContentLayout, mWebView, this);
        frame = new FrameLayout(this);
        frame.addView(mPullRefreshView, FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        frame.addView(mProgressBar.getProgressBar(), FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        mLogionLoadingHintView = (LogionLoadingHintView) LayoutInflater.from(this)
                .inflate(R.layout.logion_loading_data_hint, null);
        mPageContentLayout.addView(frame);
        // The WebView stays invisible until a success or error callback shows it, so the loading
        // hint is what the user sees first.
        mWebView.setVisibility(View.INVISIBLE);
        mPageContentLayout.addView(mLogionLoadingHintView);

    }
    //判断是否eventswebpage页面 true:显示关闭按钮  false：隐藏按钮
    public boolean isEventswebpage()
    {
        // Overriding this to return true adds the close overlay in initView.
        return false;
    }

    /**
     * Finishes the page when offline, when no load has succeeded yet, on the homepage URL, or when
     * the page was opened for bank binding. In every case the page's go-back script still runs
     * afterwards, and any exception is only printed.
     */
    @Override
    public void onBackClickListener() {
        Logger.debug("Marlow", "onBackClickListener() mUrl ------------>>>>   " + mUrl);
        
        try {
            if (NetworkState.getInstance().isNetworkAvailable()) {// 网络连接时
                if (mUrl != null && mUrl.contains("http://wap.bookstore.example/hbc/p/MyPHomepage.jsp?vt=3")) {
                    finish();
                } else {
                    if (mHasEverSucceeded == false) {
                        finish();
                    }
                }
            } else {// 网络不可用
                finish();
            }
            
            if (mIsFromBindBank == true) {
                finish();
            }
            if (isFromMyspace) {
                if (LocalMainActivity.getInstance() != null) {
                    LocalMainActivity.getInstance().refreshBookStoreTitle();
                }
            }
            // The script text comes from FilterWebView.getJavaScript and runs as a javascript: URL
            // in the current page.
            String jsDraw = mWebView.getJavaScript("c2b_pressGoBack.js");
            mWebView.loadUrl("javascript:" + jsDraw);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All navigation funnels through here: it arms the timeout, marks the load as live for the
     * success callbacks, picks the cache mode and shows the loading hint.
     */
    final void loadUrl(String url, boolean clearCache) {
        Logger.debug("Marlow", "loadUrl(String url, boolean clearCache) ---->>>>   url -->>  " + url);
        if (mWebView != null) {
            if (mContentType != null && "1".equals(mContentType)) {
                Analytics.markTime("time_bookReaderPage_toDetail");
           }
            // The timer and flags are set before the load starts, so the callbacks of this load
            // find mHasCanceled false.
            startTimeoutTimer();
            mHasCanceled = false;
            mNeedRefresh = false;

            // This page type always reloads from the network.
            if (mIsBookMoreWonderFullPage) {
                clearCache = true;
            }
            if (FilterWebView.isUrlValide(url)) {
                mUrl = url;
            }
            // Pages from myspace never use the cache, and other pages use it unless clearCache is
            // set. Clearing also runs clearSessionStorage() in the current page before the new URL
            // loads, while a cached load hides the back bar once a load has succeeded.
            if (isFromMyspace) {
                if (clearCache) {
                    mWebView.loadUrl("javascript:clearSessionStorage()");
                } else {
                    if (mHasEverSucceeded) {
                        hideBackToMMBar();
                    }
                }
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            } else {
                if (clearCache) {
                    mWebView.loadUrl("javascript:clearSessionStorage()");
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                } else {

                    if (mHasEverSucceeded) {
                        hideBackToMMBar();
                    }
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }

            }
            mWebView.loadUrl(url);
            if (mLogionLoadingHintView != null) {
                mLogionLoadingHintView.startLoading();
                mLogionLoadingHintView.setVisibility(View.VISIBLE);
            }            
        }
    }

    /**
     * Reloads the last recorded URL from the network. Pull-to-refresh, the city-change broadcast
     * and onActivityResult all use it.
     */
    final void refresh() {
        loadUrl(mUrl, true);
        Logger.debug("Marlow", "refresh() ------>>  mUrl " + mUrl);
    }

    /**
     * Same clean load as refresh, skipped while there is no WebView.
     */
    public void loadUrlFirst() {
        if (mWebView != null) {
            loadUrl(mUrl, true);
        }
        
        Logger.debug("Marlow", "loadUrlFirst() ------>>  mUrl " + mUrl);
    }

    /**
     * Removes the hint from the layout entirely rather than only hiding it.
     */
    final void hideLogionLoadingHintView() {
        if (mLogionLoadingHintView != null) {
            mLogionLoadingHintView.stopLoading();
            mPageContentLayout.removeView(mLogionLoadingHintView);
        }
    }

    /**
     * Does nothing while a timer is pending, so repeated page starts do not extend the 45 seconds.
     */
    final void startTimeoutTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
            mTimeoutTask = new TimeoutTask();
            mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
        }
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so it is dropped and the next start
     * creates a new one.
     */
    final synchronized void stopTimeoutTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * On the first resume mHasCanceled is still true, so this performs the initial load with the
     * cache allowed. Later resumes reload with a cleared cache when mNeedRefresh is set or the
     * getMMState value changed, retry with the cache after an error, and otherwise leave the page
     * as it is.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
        if (mMMStatus != mWebView.getMMState(this)) {
            mNeedRefresh = true;
            mMMStatus = mWebView.getMMState(this);
        }
        if (mNeedRefresh) {
            loadUrl(mUrl, true);
        } else if (mHasCanceled) {
            loadUrl(mUrl, false);
        }
        Logger.debug("Marlow", "onResume() ------>>  mUrl " + mUrl);
}

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clear();
    }

    /**
     * True only for non-empty URLs containing "ftl_isTab=2", such as ".../list?ftl_isTab=2".
     */
    final boolean isTabUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains("ftl_isTab=2");
    }

    // Hands the page-load timeout over to the UI thread
    class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            // clear() nulls the handler, so a task that fires after destroy does nothing.
            if (mTimeoutHandler != null) {
                mTimeoutHandler.sendMessage(mTimeoutHandler.obtainMessage());
            }
        }
    }

    /**
     * Back is consumed on press and only remembered; the action happens on release in onKeyUp.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                mIsKeyDown = true;
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    @Override
    public boolean onKeyUp(int i, KeyEvent event) {
        boolean flag;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // A release whose press this activity did not see, such as one that went to the
            // previous screen, is ignored.
            if (mIsKeyDown) {
                mIsKeyDown = false;
                onBackClickListener();
            }

            flag = true;
        } else {
            flag = super.onKeyUp(i, event);
        }

        return flag;
    }

    @Override
    public void pullRefreshStart() {
        refresh();
    }

    /**
     * Ends the pull-to-refresh animation with the load result, and does nothing once clear() has
     * released the view.
     */
    public void pullRefreshFinish(boolean result) {
        if (mPullRefreshView != null) {
            mPullRefreshView.finishRefresh(result);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes 2 and 5 trigger a clean reload; any other result leaves the page alone.
        if (resultCode == 2
        		|| resultCode == 5) {
            refresh();
        }
    }

    /**
     * Static, so hiding the bar on one page clears the flag for every page and for
     * getBackToMMStatus.
     */
    private static boolean mShowBackMMBar = false;

    private View mBackMMView;

    private boolean isFromSetting;

    private boolean isFromSettingShare;

    public static boolean getBackToMMStatus() {
        return mShowBackMMBar;
    }

    public void hideBackToMMBar() {
        mBackMMView.setVisibility(View.GONE);
    }

    private boolean mCanDragRight = false;

    /**
     * A non-empty contentID enables dragging to the side view and refreshes the reading overlay,
     * after readerScrawl's animation when readerScrawl is set. null disables dragging but leaves
     * the stored params as they were.
     */
    public void setActivityParams(HashMap params) {
        if (params != null) {
            this.params = params;
            if (this.params.get("contentID") != null
                    && ((String)this.params.get("contentID")).length() > 0) {
                mCanDragRight = true;
                if (readerScrawl != null) {
                    readerScrawl.playAnimation(new AnimationEndListener() {
                        @Override
                        public void onAnimationEnd() {
                            new ReadingOverlay(CommonWebPage.this, true).refresh();
                        }
                    });
                } else {
                    new ReadingOverlay(this, true).refresh();
                }
            }
        } else {
            mCanDragRight = false;
        }
        getSlidingView().setSideViewEnabled(mCanDragRight);
    }

    /**
     * Undoes onCreate and initData: stops the timer, unregisters both receivers, destroys the
     * WebView and releases the views. mTimeoutHandler and mWebViewClient are nulled so late timer
     * messages find nothing to act on.
     */
    @Override
    public void clear() {
        super.clear();

        if (mTimeoutTask != null) {
            mTimeoutTask.cancel();
            mTimeoutTask = null;
        }
        unregisterReceiver(mBroadcastReceiver);
        mBroadcastReceiver = null;
        unregisterReceiver(mInstallBroadcastReceiver);
        stopTimeoutTimer();
        JSWebView.clearHTTPCache();
        // The WebView is detached from its parent and stopped before destroy().
        if (mWebView != null) {
            if (mContentLayout != null) {
                mContentLayout.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        if (mPageContentLayout != null) {
            mPageContentLayout.removeAllViews();
            mPageContentLayout.setBackgroundDrawable(null);
            mPageContentLayout = null;
        }
        if (mProgressBar != null) {
            mProgressBar.clear();
            mProgressBar = null;
        }
        if (mPullRefreshView != null) {
            mPullRefreshView.recycle();
            mPullRefreshView = null;
        }
        mUrl = null;
        mTitleText = null;
        mGexinItemData = null;
        if (mContentLayout != null) {
            mContentLayout.removeAllViews();
            mContentLayout.setBackgroundDrawable(null);
            mContentLayout = null;
        }
        if (mLogionLoadingHintView != null) {
            mLogionLoadingHintView.release();
            mLogionLoadingHintView = null;
        }
        mTimeoutHandler = null;
        mWebViewClient = null;
        if (mBackMMView != null) {
            mBackMMView.setBackgroundDrawable(null);
            mBackMMView = null;
        }

        // Cleared only if no newer page has replaced this one.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    /**
     * Once the side drag completes, the stored params open the matching reader.
     */
    @Override
    protected void onDraginFinished() {
        if (this.params != null) {
            // 打开阅读器
            startCommonReader(params);
        }
    }

    /**
     * When offline, shows a toast and launches nothing. Otherwise a non-empty contentID picks the
     * reader from contentType: 2 comic, 5 listening, 6 radio, 3 magazine, and anything else or a
     * missing type the book reader. The optional fields are then copied into the intent, and an
     * empty contentID does nothing.
     */
    private void startCommonReader(HashMap map) {
        Intent intent = null;
        if (!NetworkState.getInstance().isNetworkAvailable()) { // 无可用的网络
            Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
        } else {
            if (map.get("contentID") != null && ((String)map.get("contentID")).length() > 0) {
                String strContentID = (String)map.get("contentID");
                if (map.get("contentType") != null && ((String)map.get("contentType")).length() > 0) {
                    // contentType and offset are parsed with Integer.parseInt, so a non-numeric
                    // value throws NumberFormatException.
                    switch (Integer.parseInt((String)map.get("contentType"))) {
                        case 2:
                            intent = new Intent(CommonWebPage.this, ComicReader.class);
                            break;
                        case 5:
                            // 听书
                            intent = new Intent(CommonWebPage.this, ListeningBookActivity.class);
                            break;
                        case 6:
                            // The radio reader needs API level 11 or newer; older devices get a
                            // toast and no launch.
                            if (Build.VERSION.SDK_INT < 11) {
                                Toast.makeText(CommonWebPage.this,
                                        getResources().getString(R.string.radio_fm_low_version_unsupport),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            intent = new Intent(CommonWebPage.this, RadioFMActivity.class);
                            break;
                        case 3:
                            intent = new Intent(CommonWebPage.this, MagazineReader.class);
                            break;
                        default:
                            intent = new Intent(CommonWebPage.this, BookReader.class);
                            break;
                    }
                } else {
                    intent = new Intent(CommonWebPage.this, BookReader.class);
                }

                intent.putExtra("CONTENT_ID_TAG", strContentID);
                if (map.get("chapterID") != null && ((String)map.get("chapterID")).length() > 0) {
                    intent.putExtra("CHAPTER_ID_TAG", (String)map.get("chapterID"));
                }
                if (map.get("offset") != null && ((String)map.get("offset")).length() > 0) {
                    intent.putExtra("CHAPTER_NUM_TAG",
                            Integer.parseInt((String)map.get("offset")));
                }
                if (map.get("contentName") != null
                        && ((String)map.get("contentName")).length() > 0) {
                    intent.putExtra("BOOKNAME_TAG", (String)map.get("contentName"));
                }
                if (map.get("bigLogo") != null && ((String)map.get("bigLogo")).length() > 0) {
                    intent.putExtra("BIG_LOGO_TAG", (String)map.get("bigLogo"));
                }
                if (map.get("chargeMode") != null
                        && ((String)map.get("chargeMode")).length() > 0) {
                    intent.putExtra("CHARGEMODE", (String)map.get("chargeMode"));
                }
                if (map.get("authorName") != null
                        && ((String)map.get("authorName")).length() > 0) {
                    intent.putExtra("AUTHOR_NAME_TAG", (String)map.get("authorName"));
                }
                intent.putExtra("TAG_FROM_DETAIL_FORTRACK", true);
                // The reader intent is wrapped as the loadingIntent extra and started through
                // LoadingActivity.
                Intent intent2 = new Intent(CommonWebPage.this, LoadingActivity.class);
                intent2.putExtra("loadingIntent", intent);
                startActivity(intent2);
            }
        }
    }


    public boolean canDragRight() {
        return mCanDragRight;
    }

    /**
     * Also drops the shared back-bar flag and hides the bar.
     */
    @Override
    public void hideMMtitle() {
        super.hideMMtitle();
        if (mShowBackMMBar) {
            mShowBackMMBar = false;
            mBackMMView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSearchClickListener() {
        if (mShowBackMMBar) {
            mShowBackMMBar = false;
            mBackMMView.setVisibility(View.GONE);
        }
        super.onSearchClickListener();
    }

    /**
     * Starts as an empty map and is replaced by setActivityParams; onDraginFinished reads it.
     */
    private HashMap params = new HashMap();
    /**
     * The value "1" makes loadUrl mark and onPageFinished report the detail-page timing.
     */
    String mContentType = null;//阅读器的参数

    private int isTitleBarSearchVisible = View.VISIBLE;

    private boolean mIsBookMoreWonderFullPage = false;
}
