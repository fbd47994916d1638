/*
 * Discovery screen: it requests the discovery feed over HTTP under a 45 second timer and saves the
 * response body to a cache file. A background task parses that file, and the screen renders items
 * as content blocks, ten at a time, as the user drags past the bottom. The chain runs requestData,
 * DataHandler, cacheDiscoveryData, loadDataInBackground, LoadDataTask, UiUpdateHandler,
 * appendItems. Failure from any step, including the back key or a timeout, goes through
 * handleLoadResult, which falls back to the cache file when one exists. The handlers and listeners
 * share state through package-visible fields.
 */
package com.obletec.bplusc.reader.ui.discovery;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.dragview.SupportActivity;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.ui.mainscreen.BlockContentView;
import com.obletec.bplusc.reader.ui.mainscreen.BlockViewCallback;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.ErrorCodes;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StoragePaths;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.view.ViewUtils;
import com.netlib.http.request.HttpRequestQueue;
import com.netlib.http.request.HttpRequestTask;
import com.solraren.client.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;

public class MoreWonderfulActivity extends SupportActivity implements BlockViewCallback {

    /**
     * 发现页面布局
     */
    private BlockContentView pullRefreshView;
    private LinearLayout mainLayout;
    ScrollView scrollView;
    TextView emptyView;
    // 容器
    LinearLayout hotContentLayout;
    LinearLayout loadingMoreLayout;
    // 动画icon
    private ImageView loadingMoreView;
    // 动画
    private AnimationDrawable loadingAnim = null;

    // items
    List items;
    /**
     * Index of the first item not yet rendered; appendItems advances it and UiUpdateHandler resets
     * it to 0.
     */
    int loadedIndex = 0;
    /**
     * Finger Y at the start of the current drag; ScrollTouchListener compares it on release to
     * tell an upward swipe.
     */
    int touchStartY = 0;

    /**
     * clear() nulls this, and DataHandler then treats any response as a failure.
     */
    Handler dataHandler = new DataHandler(this);
    Handler uiHandler = new UiUpdateHandler(this);

    /**
     * A new Timer is made for each request, and DataHandler cancels it on the first response.
     */
    Timer timeoutTimer;
    Handler timeoutHandler = new TimeoutHandler(this);
    private long timeoutMillis = 45 * 1000;
    /**
     * Time of the last load-more; a release within 1000 ms of it is ignored.
     */
    long lastLoadTime = 0;
    String title;

    /**
     * showLoading resets this, and DataHandler discards responses while it is true.
     */
    boolean cancelled = false;
    private boolean backKeyDown = false;

    private LoadingDialog loadingDialog;
    /**
     * True during a pull-to-refresh: the loading dialog is skipped, and completion goes to
     * stopRefresh instead of hideLoading.
     */
    private boolean refreshing = false;

    Context context;
    private String resolution;
    FrameLayout updateTimeLayout;
    private TextView updateTime;
    private ImageView updateBg;

    /**
     * Sent as ftl_src to mark a normal load (1) or a pull-to-refresh (2).
     */
    private final int ftlSrcDefault = 1;
    private final int ftlSrcRefresh = 2;
    private final int pageSize = 10;
    private final String discoveryUrl = "http://wap.reader.example/rbc/p/Contentdatafound.jsp?vt=9";

    /**
     * These two flags are set by ScrollTouchListener while a drag is under way and cleared when
     * the finger lifts.
     */
    boolean atBottom = false;
    boolean touchTracked = false;

    private View.OnTouchListener touchListener = new ScrollTouchListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more_wonderful_layout);
        context = this;

        initState();
        initViews();

        // With no network, the screen shows the last cached feed, or closes at once if nothing was
        // ever cached.
        if (NetworkState.getInstance().isConnected()) {
            loadDiscovery(ftlSrcDefault);
        } else {
            if (hasCachedData(context)) {
                loadDataInBackground();
            } else {
                finish();
            }
        }
    }

    private void initState() {

        loadingDialog = new LoadingDialog(this, false);
        loadingDialog.onTimeout();
        loadingDialog.setCancelCallback(new DownloadTask(this));

        // The resolution string picks the update-time background in initViews.
        resolution = HttpUtils.getScreenResolution();
    }

    private void initViews() {
        // 设置标题
        setTitleBarText(R.string.discovery_hot_content);
        Logger.info("Haoyu", "setTitle : " + getClass());
        mainLayout = (LinearLayout) findViewById(R.id.more_wonderful_main_layout);
        // The scroll view is inflated separately and wrapped by BlockContentView, which reports
        // pull-to-refresh through the BlockViewCallback methods.
        scrollView = (ScrollView) LayoutInflater.from(context).inflate(R.layout.discovery_view_layout, null);
        pullRefreshView = new BlockContentView(context, scrollView, scrollView, this);
        mainLayout.addView(pullRefreshView);

        // 更新时间
        updateTimeLayout = (FrameLayout) scrollView.findViewById(R.id.update_time_layout);
        updateBg = (ImageView) scrollView.findViewById(R.id.update_bg);
        updateTime = (TextView) scrollView.findViewById(R.id.update_time);
        emptyView = (TextView) scrollView.findViewById(R.id.empty_view);

        // 获取容器
        hotContentLayout = (LinearLayout) scrollView.findViewById(R.id.hot_content_layout);

        // 获取动画icon
        loadingMoreLayout = (LinearLayout) scrollView.findViewById(R.id.loading_more_layout);
        loadingMoreView = (ImageView) scrollView.findViewById(R.id.loading_more_view);
        loadingAnim = (AnimationDrawable) loadingMoreView.getBackground();

        // 更新背景图
        Logger.debug("maple", "resolution..." + resolution);
        // The two listed resolution pairs, in either orientation, get the second background; every
        // other value, including empty, gets the first.
        if (!StringUtil.isEmpty(resolution)
                && (resolution.equalsIgnoreCase("1280*720")
                         || resolution.equalsIgnoreCase("720*1280"))) {
            updateBg.setBackgroundResource(R.drawable.discovery_hot_content_update_time_bg2);
        } else if (!StringUtil.isEmpty(resolution)
                && (resolution.equalsIgnoreCase("1184*720")
                         || resolution.equalsIgnoreCase("720*1184"))) {
            updateBg.setBackgroundResource(R.drawable.discovery_hot_content_update_time_bg2);
        } else {
            updateBg.setBackgroundResource(R.drawable.discovery_hot_content_update_time_bg1);
        }

        // api 11 及以上使用软件图层绘制动画
        if (Build.VERSION.SDK_INT >= 11) {
            loadingMoreView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        scrollView.setOnTouchListener(touchListener);
    }

    /**
     * Adds ftl_src to the base URL, so a refresh ends in "&ftl_src=2" and any other type in
     * "&ftl_src=1"; buildUrl then appends the device parameters.
     */
    public void loadDiscovery(int type) {
        String url = discoveryUrl;
        // ftl_src=2 刷新请求
        if (type == ftlSrcRefresh) {
            url += "&ftl_src=" + ftlSrcRefresh;
        } else {
            url += "&ftl_src=" + ftlSrcDefault;
        }
        requestData(url);
    }

    public void requestData(String url) {
        // Scrolling to the top first keeps the freshly loaded blocks from showing mid-page.
        scrollView.scrollTo(0, 0);
        if (!refreshing)
            showLoading();
        // The request id 202 must match the check in DataHandler, or the response is never
        // processed.
        HttpRequestTask task = new HttpRequestTask(202, buildUrl(url), dataHandler);
        HttpRequestQueue.getInstance().add(task);
        timeoutTimer = new Timer();
        // If no response arrives within timeoutMillis, TimeoutTask fires on this activity.
        final TimeoutTask timeoutTask = new TimeoutTask(this);
        timeoutTimer.schedule(timeoutTask, timeoutMillis);
    }

    @Override
    protected void onDestroy() {
        clear();
        super.onDestroy();
    }

    @Override
    protected void clear() {
        if (updateBg != null) {
            ViewUtils.setBackgroundCompat(updateBg, null);
            updateBg = null;
        }

        if (scrollView != null) {
            scrollView.removeAllViews();
            scrollView = null;
        }
        if (hotContentLayout != null) {
            hotContentLayout.removeAllViews();
            hotContentLayout = null;
        }
        if (loadingMoreView != null) {
            loadingMoreLayout.removeAllViews();
            loadingMoreLayout = null;
        }
        if (loadingMoreLayout != null) {
            loadingMoreLayout.removeAllViews();
            loadingMoreLayout = null;
        }

        if (items != null) {
            items.clear();
            items = null;
        }
        if (loadingDialog != null) {
            if (loadingDialog.isShowing())
                loadingDialog.dismiss2();
            loadingDialog = null;
        }
        updateTime = null;
        emptyView = null;
        context = null;
        resolution = null;
        dataHandler = null;
        loadingMoreView = null;
        touchListener = null;
        loadingAnim = null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back release counts only after its press was seen here, so a release left over from a
        // previous screen is ignored.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                backKeyDown = true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (backKeyDown) {
                    // While loading, back closes the dialog and takes the failure path, which may
                    // still show cached data, rather than closing the screen.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss2();
                        handleLoadResult(false);
                    } else {
                        finish();
                    }
                }
                backKeyDown = false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void pullRefreshStart() {
        // Offline, the pull indicator is closed at once and a toast is shown, with no request
        // sent.
        if (!NetworkState.getInstance().isConnected()) {
            stopRefresh(false);
            Toast.makeText(context, context.getResources().getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
        } else {
            refreshing = true;
            loadDiscovery(ftlSrcRefresh);
            Analytics.onEvent(context, "discovery_refresh");
        }
    }

    public void stopRefresh(boolean success) {
        refreshing = false;
        if (null != pullRefreshView) {
            pullRefreshView.onRefreshComplete(success);
        }
    }

    /**
     * Copies the response into the file "findData" under the cache directory in 8 KB chunks. Only
     * a full copy records the path and the current time in AppConfig. On any exception the error
     * is reported and the stored path is left unchanged.
     */
    public void cacheDiscoveryData(InputStream inputStream) {
        boolean cacheResult = false;
        String fileName = StoragePaths.getCacheDirPath();
        String cacheDataPath = null;
        try {
            File dir = new File(fileName);
            if (!dir.exists()) {
                dir.mkdir();
            } else {
                // A plain file sitting at the directory path is deleted and replaced by a
                // directory.
                if (!dir.isDirectory()) {
                    dir.delete();
                    dir.mkdir();
                }
            }
            // This matches the default path hasCachedData checks when no path is stored.
            fileName = fileName + "findData";
            FileOutputStream outputStream = new FileOutputStream(fileName);
            int len = 0;
            byte[] buffer = new byte[8192];
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            cacheResult = true;
            cacheDataPath = fileName;
            outputStream.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            final String eText = ErrorCodes.CODE_PREFIX
                    + (ErrorCodes.CODE_BASE + 5);
            ErrorReporter.getInstance().report(eText, "write discovery cache data failed");
        }

        if (cacheResult && !StringUtil.isEmpty(cacheDataPath)) {

            if (!AppConfig.isInitialized()) {
                AppConfig.init(context);
            }
            AppConfig.setDiscoveryUpdateTime(DiscoveryHintUtil.nowDateTime());
            AppConfig.setDiscoveryDataPath(cacheDataPath);
            AppConfig.commit();
        }
    }

    /**
     * Parsing runs on a new thread so the main thread is not blocked; the results come back
     * through uiHandler.
     */
    final void loadDataInBackground() {

        Thread thread = new Thread(new LoadDataTask(this));
        thread.start();
    }

    /**
     * Renders items from index from up to but not including to, capped at the list size, and
     * stores where the next page starts. Example: 23 items, from 20, to 30 renders 20 to 22 and
     * sets loadedIndex to 23.
     */
    void appendItems(int from, int to) {
        for (; from < items.size() && from < to; ++from) {
            addItemView(from, (DiscoveryItem) items.get(from));
        }
        if (to < items.size()) {
            loadedIndex = to;
        } else {
            loadedIndex = items.size();
        }
    }

    private void addItemView(int index, DiscoveryItem item) {
        // Rendering index 0 means a fresh load, so the blocks from the earlier load are removed
        // first.
        if (index == 0 && hotContentLayout != null) {
            hotContentLayout.removeAllViews();
        }
        BaseBlock block = null;
        if (item != null) {
            // Types 1 to 4 choose the block class; any other type, or a block whose view came out
            // null, adds nothing.
            switch (item.getType()) {
                case 1:
                    block = new AdBannerBlock(context, item);
                    break;
                case 2:
                    block = new PicTextBlock(context, item);
                    break;
                case 3:
                    block = new ListBlock(context, item);
                    break;
                case 4:
                    block = new GridBlock(context, item);
                    break;
            }
            if (block != null && block.getView() != null) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, (int) context.getResources().getDimension(R.dimen.discovery_hot_content_text_margin_top), 0, 0);
                hotContentLayout.addView(block.getView(), lp);
            }
        }
    }

    /**
     * On failure with a cache file, the cache is reloaded, and UiUpdateHandler later calls this
     * again with true. On failure with no cache, the progress UI closes and the empty view
     * replaces the content. Always returns false.
     */
    boolean handleLoadResult(boolean success) {
        if (!success) {
            if (hasCachedData(context)) {
                loadDataInBackground();
            } else {
                if (refreshing) {
                    stopRefresh(!success);
                } else {
                    hideLoading();
                }
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                updateTimeLayout.setVisibility(View.GONE);
                if (hotContentLayout != null) {
                    hotContentLayout.setVisibility(View.GONE);
                }
            }
        } else {
            if (refreshing) {
                stopRefresh(success);
            } else {
                hideLoading();
            }
        }
        return false;
    }

    /**
     * 在加载界面显示的时候设置cancel的取值
     */
    private void showLoading() {
        cancelled = false;
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss2();
        }
    }

    /**
     * Shows the footer spinner; ScrollTouchListener calls it when a drag reaches the bottom and
     * items remain.
     */
    final void showLoadingMore() {

        loadingMoreLayout.setVisibility(View.VISIBLE);
        if (null != loadingAnim)
            loadingAnim.start();

    }

    final void hideLoadingMore() {
        // The footer is hidden only when the content is visible and the footer is showing, so
        // repeated calls do nothing.
        if (hotContentLayout.getVisibility() == View.VISIBLE && loadingMoreLayout != null && loadingMoreLayout.getVisibility() == View.VISIBLE) {
            loadingMoreLayout.setVisibility(View.GONE);
            if (null != loadingAnim)
                loadingAnim.stop();
        }
    }

    /**
     * Shows the stored update time; when it starts with the string DiscoveryHintUtil.today()
     * returns, that prefix is swapped for the "today" label.
     */
    final void updateTimeText() {
        String time = DiscoveryHintUtil.today();
        if (!AppConfig.isInitialized()) {
            AppConfig.init(context);
        }
        String lastUpdate = AppConfig.getDiscoveryUpdateTime();
        if (lastUpdate != null && lastUpdate.startsWith(time) && context != null) {
            lastUpdate = lastUpdate.replace(time, context.getString(R.string.discovery_update_time_today));
        }
        if (updateTime != null && context != null) {
            updateTime.setText(lastUpdate + context.getString(R.string.discovery_update_time_text));
        }
    }

    /**
     * With no stored path, this checks the default "findData" file in the cache directory. It
     * returns true only when the file exists, and any exception counts as no cache.
     */
    public boolean hasCachedData(Context context) {
        if (!AppConfig.isInitialized()) {
            AppConfig.init(context);
        }
        String dataPath = AppConfig.getDiscoveryDataPath();
        if (StringUtil.isEmpty(dataPath)) {
            dataPath = StoragePaths.getCacheDirPath() + "findData";
        }
        boolean exist = false;
        if (!StringUtil.isEmpty(dataPath)) {
            try {
                exist = new File(dataPath).exists();
            } catch (Exception e) {
            }
        }
        return exist;
    }

    /**
     * Appends tokenid when a token is present and timestamp otherwise, then cm when a terminal id
     * exists. Each parameter is joined with "?" if the URL has none yet, with nothing if it ends
     * in "?", or with "&". Example: "a?vt=9&ftl_src=1" becomes "a?vt=9&ftl_src=1&tokenid=T&cm=C".
     */
    private String buildUrl(String srcUrl) {
        String url = srcUrl;
        if (DeviceInfo.getTokenId() != null
                && !DeviceInfo.getTokenId().equalsIgnoreCase("")) {
            if (!url.contains("?")) {
                url += "?";
            } else {
                if (!url.endsWith("?")) {
                    url += "&";
                }
            }
            url += ("tokenid=" + DeviceInfo.getTokenId());
        } else {
            if (!url.contains("?")) {
                url += "?";
            } else {
                if (!url.endsWith("?")) {
                    url += "&";
                }
            }
            url += ("timestamp=" + DeviceInfo.getTimestamp());
        }

        if (!StringUtil.isEmpty(HttpUtils.getTerminalId())) {
            if (!url.contains("?")) {
                url += "?";
            } else {
                if (!url.endsWith("?")) {
                    url += "&";
                }
            }
            url += ("cm=" + HttpUtils.getTerminalId());
        }
        return url;
    }
}
