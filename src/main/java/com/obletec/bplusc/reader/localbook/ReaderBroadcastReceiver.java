/*
 * Reacts to broadcasts while a local book is open and acts on the enclosing LocalBookReader
 * through its fields. A successful plugin-unpack broadcast either reloads the font list into the
 * display settings view or shows a PluginDialog whose buttons use the listeners built here. A
 * connectivity change restarts online reading when reading was active and not paused. A
 * preset-book deletion removes the current book if its content id matches, and a media-player
 * broadcast pauses TTS playback. Nothing is done once the reader is closing.
 */
package com.obletec.bplusc.reader.localbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.plugin.PluginChecker;
import com.obletec.bplusc.plugin.PluginDialog;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.reader.book.LocalFontManager;
import com.obletec.bplusc.util.StringUtil;

/**
 * 电子书本阅读过程中广播接收器
 */
class ReaderBroadcastReceiver extends BroadcastReceiver {
    /**
     * 属于外层类实例
     */
    final LocalBookReader reader;

    /**
     * 将外层类实例赋值给当前对象的引用
     * @param reader 外层类实例
     */
    ReaderBroadcastReceiver(LocalBookReader reader) {
        super();
        this.reader = reader;
    }

    /**
     * 广播消息处理逻辑：插件解压完毕、网络状态变化、赠阅书籍删除、媒体播放
     * 
     * @param context
     *            上下文
     * @param intent
     *            意图
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.reader.closing) {
            return;
        }

        // 获取到相应的消息类型
        String action = intent.getAction();
        // 插件文件解压完毕
        if ("PLUGIN_UNZIP_COMPLETEDcom.solraren.client".equals(action)) {
            String pluginId = intent
                    .getStringExtra("PLUGIN_ID_TAG");
            String isSuccess = intent
                    .getStringExtra("PLUGIN_IS_SUCCESS");

            // The success extra must be present, non-empty and not the string false; any other
            // value counts as success.
            if (pluginId != null && isSuccess != null && !isSuccess.equals("")
                    && !isSuccess.equals("false")) {
                // 字库插件
                if (pluginId.startsWith("03")) {
                    // 添加完字库之后，字库管理器重新加载一次本地字库列表，否则新添加的字库不能正常显示
                    LocalFontManager.getInstance().loadLocalFonts(
                            "/sdcard/Reader_solraren/Fonts/");
                    // 重新初始化字号调节框中的字体选择列表
                    if (null != this.reader.displaySettingView) {
                        // Skipped when the display settings view has not been created.
                        this.reader.displaySettingView.setFonts(LocalFontManager
                                .getInstance().getFontFiles());
                    }
                }
                // 媒体插件
                else if (pluginId.startsWith("04")) {
                    // 读取插件信息进行提示
                    if (CMActivity.getCurrentActivity() instanceof LocalBookReader) {
                        try {
                            PluginInfoData pid = PluginChecker
                                    .getPluginInfo(LocalBookReader.instance,
                                            pluginId);
                            PluginDialog pd = new PluginDialog(
                                    LocalBookReader.instance);
                            pd.setMessage(pid.description);
                            pd.setConfirmListener(new PluginDialogClickListener(this, pd, pluginId))
                                    .setCancelListener(new PluginDialogCancelListener(this,
                                            pd));
                            pd.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
        // 设备的网络状态发生变化
        else if ("android.net.conn.CONNECTIVITY_CHANGE"
                .equals(action)) {
            // 获取连接管理器
            ConnectivityManager connMgr = (ConnectivityManager) LocalBookReader.instance
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // 获取当前网络状态
            NetworkInfo netState = connMgr.getActiveNetworkInfo();

            // 网络已连通并且在线听书未暂停时重新开始朗读
            if (netState != null) {
                // Reading restarts only for an online voice that is active and not paused, so a
                // local voice or a paused session is left alone.
                if (netState.getState() == NetworkInfo.State.CONNECTED) {
                    if (this.reader.networkVoice
                            && this.reader.ttsActive
                            && !this.reader.ttsPaused) {
                        this.reader.restartReading();
                    }
                }
            }
        }
        // 赠阅书籍删除
        else if ("action_preset_book_delcom.solraren.client".equals(action)) {
            String contentID = intent
                    .getStringExtra("CONTENT_ID_TAG");
            // An empty content id is ignored; otherwise the book is removed only when the current
            // book is a preset book with the same content id.
            if (!StringUtil.isEmpty(contentID)) {
                // 当前阅读的电子书与删除的是相同的图书的时候
                if (this.reader.presetBook
                        && this.reader.contentId != null
                        && this.reader.contentId.equals(contentID)) {
                    this.reader.removeBookFromShelf();
                }
            }
        } else if (action
                .equals("PLAY_MEDIAPLAYERcom.solraren.client")) {
            // Pausing here keeps speech from playing over the media player.
            this.reader.pauseTtsPlayback();
        }
    }
}
