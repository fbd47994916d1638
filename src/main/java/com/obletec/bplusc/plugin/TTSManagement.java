/*
 * Shows the two speech-synthesis plugins as rows and drives each through a download, install and
 * use lifecycle. Each row is a tts_item view whose tag is its PluginInfoData, and updateItemState
 * maps a DownloadStatus onto the row's action label, status text and spinner while writing that
 * status back into the tag. Download, pause and delete requests go as bundles to a DownloadTask
 * that reports to the static downloadHandler, and a PluginListPresenter loads plugin data through
 * loadHandler. The unzip-completed receiver is registered only between onResume and onPause. When
 * the screen is started with the "above_office" extra, leaving it opens an office reader activity
 * once.
 */
package com.obletec.bplusc.plugin;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.dragview.SupportActivity;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.plugin.model.Plugin0401;
import com.obletec.bplusc.plugin.model.Plugin0402;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.presenter.PluginListPresenter;
import com.obletec.bplusc.reader.recentlyread.NotificationType;
import com.obletec.bplusc.reader.recentlyread.RecentReadHelper;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.ErrorCodeConfig;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.StoragePaths;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.LoadingHintViewSmall;
import com.iflytek.cloud.SpeechUtility;
import com.neusoft.track.util.TrackLog;
import com.solraren.client.R;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TTSManagement extends SupportActivity implements DownloadListener {

	private LinearLayout          container;
    /**
     * Reassigned by every createItemView call, so after initViews it holds the last row built, the
     * one for plugin 0402.
     */
    private RelativeLayout        currentItem;
    /**
     * Read by startDownload to find a missing updateUrl; while it is null that lookup is skipped.
     */
    List pluginInfos;
    /**
     * The row onDownloadEvent acts on; it is cleared once an event has been handled for a row that
     * has a tag.
     */
    RelativeLayout pendingItem;
    
    /**
     * 本次操作下载所选id
     */
    String selectedId;

	private LayoutInflater inflater;
    private LinearLayout.LayoutParams itemParams;
    
    boolean startTtsOnOpen;
    
    /**
     * Set from the "above_office" extra and cleared by launchOfficeReader, so the office reader is
     * opened at most once per start of this screen.
     */
    private boolean               openOfficeOnExit;

    long lastTimestamp = 0;

    private static String logTag = "PluginDownload";

    /**
     * 管理已有的条目，保存对应的条目View
     */
    static Map itemViews;

    PluginListPresenter pluginLoader;

    /**
     * The same click listener serves both rows; it and the long-click listener, receiver and
     * handler below are all built at construction with a reference to this activity.
     */
    private View.OnClickListener clickListener = new TtsClickListener(this);

    /**
     * 长按删除插件
     */
    private View.OnLongClickListener longClickListener = new TtsLongClickListener(this);

    private BroadcastReceiver unzipReceiver = new TtsReceiver(this);
    
    private Handler loadHandler = new TtsLoadHandler(this);

    /**
     * Replaced by every pause, delete or download request, so it refers only to the most recent
     * one.
     */
    private DownloadTask downloadPresenter;

    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before any content view is set, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.plugin_management);
        // Created before initViews, which adds both rows to it.
        itemViews = new HashMap();

        // 初始化页面数据
        initViews();
        // Extras are read after the rows exist; the back handling depends on openOfficeOnExit
        // being set here.
        readIntentExtras();
        loadPluginInfo();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so unzip-completed broadcasts sent while this
        // screen is paused are not received by it.
        registerUnzipReceiver();
    }
    
    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        super.onPause();
        unregisterUnzipReceiver();
    }
    
    private void registerUnzipReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("PLUGIN_UNZIP_COMPLETEDcom.solraren.client");
        
        registerReceiver(unzipReceiver, filter);
    }
    
    @SuppressLint("NewApi")
    private void unregisterUnzipReceiver() {
        if (unzipReceiver != null)
            unregisterReceiver(unzipReceiver);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Both extras default to false when absent.
        startTtsOnOpen = intent.getBooleanExtra("tag_start_tts", false);
        openOfficeOnExit = intent.getBooleanExtra("above_office", false);
    }

    /**
     * Builds the rows for plugins 0401 and 0402 in that order, with sizes shown, and records each
     * row in itemViews under its plugin ID.
     */
    private void initViews() {
        setTitleBarText(R.string.tts_manage_title);
        TrackLog.debug("Dev", "setTitle : " + String.valueOf(this.getClass()));
        container = (LinearLayout) findViewById(R.id.plugin_manage_layout);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int height = (int) getResources().getDimension(R.dimen.plugin_manage_item_height);
        itemParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, height);

        // true参数表示不显示大小。
        PluginInfoData tts = new Plugin0401().getPluginInfo(this);
        RelativeLayout standard = createItemView(false, tts);
        container.addView(standard, itemParams);
        itemViews.put(tts.pluginId, standard);

        PluginInfoData offline = new Plugin0402().getPluginInfo(this);
        RelativeLayout enhance = createItemView(false, offline);
        container.addView(enhance, itemParams);
        itemViews.put(offline.pluginId, enhance);
    }

    /**
     * 创建单个插件条目
     */
    private RelativeLayout createItemView(boolean hide, PluginInfoData base) {
        currentItem = (RelativeLayout) inflater.inflate(R.layout.tts_item, null);

        ImageView image = (ImageView) currentItem.findViewById(R.id.plugin_item_icon);
        image.setBackgroundDrawable(ColorUtil.getDrawable(base.installedIcon));

        TextView name = (TextView) currentItem.findViewById(R.id.plugin_item_name);
        name.setText(base.displayName);

        TextView text = (TextView) currentItem.findViewById(R.id.plugin_item_size);
        if (hide)
            text.setVisibility(View.GONE);
        else
            text.setText(base.sizeText);

        currentItem.setOnClickListener(clickListener);

        // Long-pressing deletes a plugin, so the "normal" entry gets no long-click handler and
        // cannot be deleted this way.
        if (!base.pluginId.equals("normal"))
            currentItem.setOnLongClickListener(longClickListener);

        // The tag has to be set before updateItemState, which reads the PluginInfoData from it and
        // stores the status there.
        currentItem.setTag(base);

        if (base.installed)
            updateItemState(currentItem, DownloadStatus.USING);
        else
            updateItemState(currentItem, base.status);

        return currentItem;
    }

    /**
     * 根据插件的下载状态，更新视图状态
     * 
     */
    static void updateItemState(RelativeLayout item, DownloadStatus status) {
        PluginInfoData data = (PluginInfoData) item.getTag();
        if (data != null)
            data.status = status;
        TextView action = (TextView) item.findViewById(R.id.plugin_item_click);
        TextView text = (TextView) item.findViewById(R.id.plugin_item_status);
        LinearLayout layout = (LinearLayout) item.findViewById(R.id.plugin_item_status_layout);
        LoadingHintViewSmall loading = (LoadingHintViewSmall) item
                .findViewById(R.id.loading_data_view_anim);

        switch (status) {
        case CAN_DOWNLOAD:
            data.installed = false;
            action.setText(R.string.plug_in_manage_status_download);
            action.setVisibility(View.VISIBLE);
            layout.setVisibility(View.GONE);
            loading.setVisibility(View.INVISIBLE);
            break;
        case DOWNLOADING:
            action.setText(R.string.plug_in_manage_status_cancel);
            layout.setVisibility(View.VISIBLE);
            loading.setVisibility(View.VISIBLE);
            if (!loading.isAnimating())
                loading.startLoading();

            // A total of 0 shows the connecting text instead of a percentage, which also avoids a
            // division by zero.
            double total = StringUtil.toDouble(data.totalSize, 0.0);
            if (total != 0) {
                double downloaded = Double.parseDouble(data.downloadedSize);
                double percent = downloaded / total;
                // The percent format multiplies by 100 and keeps at least two decimals: 512 of
                // 2048 gives 0.25, shown as 25.00% (the locale decides the exact symbols).
                NumberFormat formatter = NumberFormat.getPercentInstance();
                formatter.setMinimumFractionDigits(2);
                String res = formatter.format(percent);
                text.setText(res);
            } else {
                text.setText(R.string.plug_in_manage_status_connecting);
            }
            break;
        case WAITING:
            action.setText(R.string.plug_in_manage_status_cancel);
            layout.setVisibility(View.VISIBLE);
            loading.setVisibility(View.VISIBLE);
            if (!loading.isAnimating())
                loading.startLoading();
            text.setText(R.string.plug_in_manage_status_waiting);
            break;
        case CAN_INSTALL:
            action.setText(R.string.plug_in_manage_status_install);
            layout.setVisibility(View.GONE);
            loading.setVisibility(View.INVISIBLE);
            break;
        case INSTALLING:
            action.setText(R.string.plug_in_manage_status_cancel);
            text.setText(R.string.plug_in_manage_status_installing);
            loading.setVisibility(View.INVISIBLE);
            break;
        case CAN_USE:
            data.installed = true;
            action.setVisibility(View.VISIBLE);
            action.setText(R.string.plug_in_manage_status_use);
            // A usable plugin has no status text; the action label offers "use".
            text.setText("");
            layout.setVisibility(View.GONE);
            loading.setVisibility(View.INVISIBLE);
            break;
        case CAN_UPDATE:
            action.setText(R.string.plug_in_manage_status_update);
            layout.setVisibility(View.GONE);
            loading.setVisibility(View.INVISIBLE);
            break;
        case USING:
            // No action is offered; the status layout shows the installed text with the spinner
            // removed from the layout.
            action.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            text.setText(R.string.plug_in_manage_status_installed);
            break;
        case PAUSE:
            action.setText(R.string.plug_in_manage_status_continue);
            layout.setVisibility(View.GONE);
            loading.setVisibility(View.INVISIBLE);
            break;
        }
    }

    final void onPlaceholder() {
    }
    
    /**
     * 停止下载
     */
    final void pauseDownload(RelativeLayout item) {
        PluginInfoData data = (PluginInfoData) item.getTag();
        BookInfo bookInfo = new BookInfo();
        bookInfo.bookId = String.valueOf(-data.pluginId.hashCode()); // 以插件ID的负哈希值作为下载ID
        bookInfo.downloadUrl = data.updateUrl;
        bookInfo.contentId = data.pluginId;
        bookInfo.name = String.valueOf(data.displayName);
        downloadPresenter = new DownloadTask(this, downloadHandler,
                DownloadAction.DOWNLOAD_PLUGIN_PAUSE);
        Bundle bundle = new Bundle();
        bundle.putSerializable("downloadData", bookInfo);
        bundle.putString("file_suffix", "zip");

        bundle.putString("url", data.updateUrl);

        downloadPresenter.startRequest(bundle);

        RecentReadHelper.showDownloadNotification(this, bookInfo, DownloadState.DOWNLOAD_PAUSE.ordinal(),
                NotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
    }
    
    /**
     * 删除插件下载文件
     */
    private void deletePlugin(RelativeLayout item) {
        PluginInfoData data = (PluginInfoData) item.getTag();

        BookInfo bookInfo = new BookInfo();
        bookInfo.downloadUrl = data.updateUrl;
        bookInfo.contentId = data.pluginId;
        switch (data.status) {
        case CAN_DOWNLOAD:
        case WAITING:
        case CAN_INSTALL:
        case INSTALLING:
        case CAN_USE:
        case CAN_UPDATE:
        case USING:
        case PAUSE:
            bookInfo.downloadState = 1;
            break;
        case DOWNLOADING:
            bookInfo.downloadState = 0;
            break;
        }
        
        downloadPresenter = new DownloadTask(this, downloadHandler,
                DownloadAction.DOWNLOAD_PLUGIN_DELETE);
        Bundle bundle = new Bundle();
        bundle.putSerializable("downloadData", bookInfo);
        bundle.putString("file_suffix", "zip");

        bundle.putString("url", data.updateUrl);

        downloadPresenter.startRequest(bundle);
    }

    /**
     * Finds a URL, checks free space, then starts a DOWNLOAD_PLUGIN request that unzips into the
     * TTS folder under the storage root and posts a starting notification. If no URL is found, a
     * toast is shown and nothing is sent. If space is short, it returns after the toast from
     * hasEnoughSpace.
     */
    final void startDownload(RelativeLayout item) {
        PluginInfoData data = (PluginInfoData) item.getTag();
        // 若无更新URL，尝试从插件列表获取
        if (data.updateUrl == null && pluginInfos != null) {
            for (Iterator iterator = pluginInfos.iterator(); iterator.hasNext(); ) {
                PluginInfoData part = (PluginInfoData) iterator.next();
                // Matched by prefix and not stopped at the first hit, so when several entries
                // start with this ID, the last one's URL is kept.
                if (part.pluginId.startsWith(data.pluginId)) {
                    data.updateUrl = part.updateUrl;
                }
            }
        }

        // 仍然无更新URL，则提示不可下载
        if (data.updateUrl == null) {
            Toast.makeText(this, R.string.plug_in_cant_download_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        // 判断磁盘情况
        if (!hasEnoughSpace())
            return;
        BookInfo bookInfo = new BookInfo();
        bookInfo.bookId = String.valueOf(-data.pluginId.hashCode()); // 以插件ID的负哈希值作为下载ID
        bookInfo.downloadUrl = data.updateUrl;
        bookInfo.contentId = data.pluginId;
        bookInfo.name = String.valueOf(data.displayName);
        downloadPresenter = new DownloadTask(this, downloadHandler,
                DownloadAction.DOWNLOAD_PLUGIN);
        Bundle bundle = new Bundle();

        bundle.putString("url", data.updateUrl);

        bundle.putString("download_id", data.pluginId);
        bundle.putString("file_suffix", "zip");
        bundle.putString("UNZIP_PATH", StoragePaths.getRootPath() + "/Reader_solraren/TTS/");

        bundle.putSerializable("downloadData", bookInfo);
        downloadPresenter.startRequest(bundle);

        // 设置合成模块参数
        initSpeechSdk();
        RecentReadHelper.showDownloadNotification(this, bookInfo, DownloadState.DOWNLOAD_STARTING.ordinal(),
                NotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        // Clears the static itemViews and sets it to null, so code using it before the next
        // onCreate sees null. It also detaches the children of the container and of the held rows.
        super.onDestroy();

        if (itemViews != null) {
            itemViews.clear();
        }
        itemViews = null;

        if (container != null) {
            container.removeAllViews();
        }
        container = null;

        if (pendingItem != null) {
            pendingItem.removeAllViews();
        }
        pendingItem = null;

        if (currentItem != null) {
            currentItem.removeAllViews();
        }
        currentItem = null;
    }

    /**
     * Public and static: one handler, built when the class is initialised with a HandlerCallback,
     * is shared by every instance and by every DownloadTask created here.
     */
    public static Handler downloadHandler = new Handler(new HandlerCallback());

    /**
     * The threshold is 5242880 bytes (5 MiB) when StoragePaths reports external storage and
     * 20971520 bytes (20 MiB) otherwise. For example, 8 MiB free passes on external storage but
     * fails otherwise, which shows a toast and returns false.
     */
    private boolean hasEnoughSpace() {
        long requestBytes = StoragePaths.isExternalStorage() ? 5242880L
                : 20971520L;
        if (StoragePaths.getAvailableBytes() < requestBytes) {
            Toast.makeText(this, R.string.download_notenough_space, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Each call creates and starts a new presenter reporting to loadHandler; onCreate calls it
     * once, after the extras are read.
     */
    final void loadPluginInfo() {
        pluginLoader = new PluginListPresenter(this, loadHandler);
        pluginLoader.start();
    }

    @Override
    public void onDownloadFinished() {

    }
    
    /**
     * 删除插件资源，重置图标
     */
    @Override
    public void onDownloadEvent(int event) {
        if (pendingItem != null) {
            PluginInfoData data = (PluginInfoData) pendingItem.getTag();
            if (data != null) {
                switch (event) {
                case 1: {
                    deletePlugin(pendingItem);
                    // 删除文件
                    PluginChecker.deletePluginFiles(data.zipPath);
                    HttpUtils.deleteConfig(data.pluginId);
                    // Progress is reset as text, since updateItemState later parses downloadedSize
                    // as a number.
                    data.downloadedSize = "0.0";
                    // 更改图标状态为可下载
                    updateItemState(pendingItem, DownloadStatus.CAN_DOWNLOAD);
                    break;
                }
                case 2: {
                    PluginChecker.deletePluginFiles(data.unzipPath);
                    data.downloadedSize = "0.0";
                    updateItemState(pendingItem, DownloadStatus.CAN_DOWNLOAD);
                    // 发送解压完成广播
                    Intent intent = new Intent("PLUGIN_UNZIP_COMPLETEDcom.solraren.client");
                    intent.putExtra("PLUGIN_ID_TAG", data.pluginId);
                    sendBroadcast(intent);
                    break;
                }
                }
                pendingItem = null;
            }
        }
    }

    /**
     * Joins comma-separated key=value pairs into one parameter string and passes it to
     * SpeechUtility.createUtility. It always returns true, and startDownload ignores the result.
     */
    private boolean initSpeechSdk() {
        StringBuffer param = new StringBuffer();
        param.append("appid=YOUR_APP_ID");
        param.append(",besturl_search=0,server_url=" + "http://speech.example/msp.do");
        param.append(",lib_name=msc_heyuedu");
        // 设置参数
        SpeechUtility.
        createUtility(this, param.toString());
        return true;
    }

    @Override
    public void onBookStoreClickListener() {
        super.onBookStoreClickListener();
    }
    

    /**
     * For the back key, when the office reader is launched, this activity finishes and false is
     * returned; otherwise, and for every other key, the default handling runs.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            if (!launchOfficeReader()) {
            	return super.onKeyUp(keyCode, event);
            } else {
                finish();
                return false;
            }
        } else
        {
            return super.onKeyUp(keyCode, event);
        }
    }
    
    /**
     * Starts the office reader by explicit package and class name, with STARTFROMMAINAPP set, then
     * clears openOfficeOnExit so the next back press leaves normally. Returns whether it launched.
     */
    private boolean launchOfficeReader() {
        if (openOfficeOnExit) {
            Intent intent = new Intent();

            intent.setClassName("com.ophone.reader.office",
                    "com.solraren.client.office.OfficeReader");
            intent.putExtra("STARTFROMMAINAPP", true);
            startActivity(intent);
            openOfficeOnExit = false;
            return true;
        } else {

            return false;
        }
    }
    
    @Override
    public void onBackClickListener() {
        if (launchOfficeReader()) {
            finish();
        } else {
            super.onBackClickListener();
        }
    }

    /**
     * 打印插件变化情况
     * 
     * @param pluginInfos2
     */
    @SuppressWarnings("unused")
    private void logPluginInfos(List pluginInfos2) {
        // Logs and collects only the entries whose plugin ID is "0401" or "0402", then sends the
        // collected text in one error report. The report's code is codePrefix followed by the
        // parenthesised sum codeBase + 9101, and it is sent even when no entry matched.
        StringBuilder buffer = new StringBuilder();
        int id = 9101;
        String url = ErrorCodeConfig.codePrefix + (ErrorCodeConfig.codeBase + id);
        for (int i = 0; i < pluginInfos2.size(); ++i) {
            if ("0401".equals(((PluginInfoData) pluginInfos2.get(i)).pluginId)
                    || "0402".equals(((PluginInfoData) pluginInfos2.get(i)).pluginId)) {
                String tag = " :The pluginfo of plugin " + i + " : "
                        + " pluginId: " + ((PluginInfoData) pluginInfos2.get(i)).pluginId
                        + " plugName: " + ((PluginInfoData) pluginInfos2.get(i)).pluginName
                        + " updateURL: " + ((PluginInfoData) pluginInfos2.get(i)).updateUrl;
                TrackLog.info(logTag, tag);

                buffer.append(tag);
            }
        }

        ErrorReporter.getInstance().report(HttpUtils.getContext(), new ErrorInfo("Service", url, null), null,
                buffer.toString());
    }
}
