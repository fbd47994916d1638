/*
 * Dispatches the reader's broadcasts by action string and ignores all of them while
 * bookmarkLoading is set. A successful plugin-unzip broadcast reloads local fonts for IDs starting
 * with 03. For IDs starting with 04 it offers a PluginDialog whose confirm button runs
 * PluginDownloadClickListener. A connectivity change hides the loading view and, once connected,
 * may call pauseAndSaveProgress. A media-player broadcast pauses speech. A download-finish
 * broadcast for the open content marks that content downloaded.
 */
package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.plugin.PluginChecker;
import com.obletec.bplusc.plugin.PluginDialog;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.util.Logger;

/**
 * BroadcastReceiver for BookReader.
 * Handles plugin, connectivity, media player and download broadcasts.
 */
class ReaderBroadcastReceiver extends BroadcastReceiver {
    final BookReader reader;

    ReaderBroadcastReceiver(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (reader.bookmarkLoading) {
            return;
        }
        String action = intent.getAction();

        /** 解压完成 */
        if ("PLUGIN_UNZIP_COMPLETEDcom.solraren.client".equals(action)) {
            String pluginId = intent.getStringExtra("PLUGIN_ID_TAG");
            String isSuccess = intent.getStringExtra("PLUGIN_IS_SUCCESS");
            // Success needs a non-empty value other than the string false. A null plugin ID or
            // null flag skips all work, but the method still returns before the other actions are
            // checked.
            if ((pluginId != null) && (isSuccess != null) && !isSuccess.equals("") && !(isSuccess.equals("false"))) {
                if (pluginId.startsWith("03")) {
                    LocalFontManager.getInstance().loadLocalFonts("/sdcard/Reader_solraren/Fonts/");
                    if (reader.displaySettingView != null) {
                        reader.displaySettingView.setFontList(LocalFontManager.getInstance().getFontFiles());
                    }
                }
                if (pluginId.startsWith("04")) {
                    // The dialog is shown only while a BookReader is the current activity and the
                    // reader is ready. Any exception while building it is printed and not
                    // rethrown.
                    if (CMActivity.getCurrentActivity() instanceof BookReader) {
                        try {
                            if (reader.isReady) {
                                PluginInfoData pluginInfo = PluginChecker.getPluginInfo(reader.context, pluginId);
                                final PluginDialog pluginDialog = new PluginDialog(reader.instance);
                                pluginDialog.setMessage(pluginInfo.description);
                                PluginDownloadClickListener downloadListener = new PluginDownloadClickListener(this, pluginDialog, pluginId);
                                pluginDialog.setConfirmListener(downloadListener).setCancelListener(new PluginDialogDismissListener(this, pluginDialog));
                                pluginDialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return;
        }
        /** 网络状态改变 */
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            if (reader.context != null) {
                if (reader.loadingView != null) {
                    reader.loadingView.hide();
                }
                ConnectivityManager connMgr = (ConnectivityManager) reader.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    Logger.d("zc_3", "bookReader....CONNECTED=");
                    // Runs only when chapterEnd and hasKeyGate are set, backPressed is clear and
                    // no call is active. A pause through ListeningResumeListener sets backPressed
                    // and so blocks this call.
                    if (reader.chapterEnd && reader.hasKeyGate && !reader.backPressed && !reader.isCallActive) {
                        reader.pauseAndSaveProgress();
                    }
                }
            }
            return;
        }
        if (action.equals("PLAY_MEDIAPLAYERcom.solraren.client")) {
            reader.pauseSpeaking2();
            return;
        }
        if (action.equals("action_download_finishcom.solraren.client")) {
            // Only a broadcast whose contentID extra matches this reader's contentId updates the
            // download indicator. It also appends contentId to bookmarkedIds when that list
            // exists.
            if (reader.contentId.equals(intent.getStringExtra("contentID"))) {
                reader.toolsBar.downloadIndicator.setDownloaded(true);
                if (reader.bookmarkedIds != null) {
                    reader.bookmarkedIds.add(reader.contentId);
                }
            }
        }
    }
}
