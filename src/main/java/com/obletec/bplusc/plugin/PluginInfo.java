/*
 * Shows one plugin's icon, name, size and install status from PluginChecker. It asks for the
 * plugin list in the background, and listHandler stores the matching update URL on the shared
 * plugin field. The download button sends that URL to DownloadTask as a plugin download. The list
 * loader is released in onDestroy.
 */
package com.obletec.bplusc.plugin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.dragview.SupportActivity;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.presenter.PluginListPresenter;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.solraren.client.R;

import java.util.List;

/**
 * 插件信息页：PLUGIN_ID_TAG指定的插件的名称、大小和安装状态；未安装时可下载，下载地址取自插件列表(getPluginList)。
 */
public class PluginInfo extends SupportActivity {

    private PluginInfoData plugin;

    private TextView statusText;

    private Button downloadButton;

    private PluginListPresenter pluginLoader;

    private DownloadTask downloadPresenter;

    /**
     * Runs on the main thread because it is created there. The URL it stores is the one
     * startDownload uses.
     */
    private Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 93 && msg.arg1 == 0 && msg.obj != null && plugin != null) {
                List plugins = (List) msg.obj;
                for (int i = 0; i < plugins.size(); i++) {
                    PluginInfoData item = (PluginInfoData) plugins.get(i);
                    if (item.pluginId != null && item.pluginId.equals(plugin.pluginId)) {
                        plugin.updateUrl = item.updateUrl;
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_info);
        // A missing PLUGIN_ID_TAG gives a null id, which falls back to the generic plugin title.
        plugin = PluginChecker.getPluginInfo(this, getIntent().getStringExtra("PLUGIN_ID_TAG"));
        setTitleBarText(plugin.displayName);

        ImageView icon = (ImageView) findViewById(R.id.plugin_info_icon);
        icon.setBackgroundDrawable(ColorUtil.getDrawable(plugin.installed ? plugin.installedIcon : plugin.uninstalledIcon));
        ((TextView) findViewById(R.id.plugin_info_name)).setText(plugin.displayName);
        ((TextView) findViewById(R.id.plugin_info_size)).setText(plugin.sizeText);
        statusText = (TextView) findViewById(R.id.plugin_info_status);
        downloadButton = (Button) findViewById(R.id.plugin_info_download);
        if (plugin.installed) {
            statusText.setText(R.string.plug_in_manage_status_installed);
            downloadButton.setVisibility(View.GONE);
        } else {
            statusText.setText(R.string.plug_in_manage_status_uninstalled);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload();
                }
            });
        }

        // Started after the views are set up. The list handler then only changes data and never
        // touches views.
        pluginLoader = new PluginListPresenter(this, listHandler);
        pluginLoader.start();
    }

    private void startDownload() {
        // The URL is null only when there was no stored download record and the plugin list has
        // not supplied one yet.
        if (plugin.updateUrl == null) {
            Toast.makeText(this, R.string.plug_in_cant_download_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        BookInfo bookInfo = new BookInfo();
        // Derived from the id's hash code. For example, "0202".hashCode() is 1479556, so bookId is
        // "-1479556".
        bookInfo.bookId = String.valueOf(-plugin.pluginId.hashCode());
        bookInfo.downloadUrl = plugin.updateUrl;
        bookInfo.contentId = plugin.pluginId;
        bookInfo.name = plugin.displayName;
        downloadPresenter = new DownloadTask(this, null, DownloadAction.DOWNLOAD_PLUGIN);
        Bundle bundle = new Bundle();
        bundle.putString("url", plugin.updateUrl);
        bundle.putString("download_id", plugin.pluginId);
        bundle.putString("file_suffix",
                plugin.pluginType == PluginInfoData.PluginType.APK_PLUG_IN ? "apk" : "zip");
        bundle.putSerializable("downloadData", bookInfo);
        downloadPresenter.startRequest(bundle);
        // The button is hidden once the request starts, so a second tap cannot queue the same
        // download twice.
        statusText.setText(R.string.plug_in_manage_status_waiting);
        downloadButton.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Releases the loader so a list that arrives late no longer reaches this screen's handler.
        if (pluginLoader != null) {
            pluginLoader.release();
            pluginLoader = null;
        }
        super.onDestroy();
    }
}
