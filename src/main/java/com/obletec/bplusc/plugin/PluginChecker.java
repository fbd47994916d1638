/*
 * Builds a plugin's display data from its id, its stored download record and the files on disk. It
 * answers whether the local voices are installed and deletes plugin files. All methods are static
 * and read state again on every call, so results follow whatever the download and unzip steps last
 * wrote.
 */
package com.obletec.bplusc.plugin;

import android.content.Context;

import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.util.StoragePaths;
import com.obletec.bplusc.util.StringUtil;
import com.solraren.client.R;

import java.io.File;

/**
 * 插件的本地状态：每个插件的显示信息，下载记录(HttpUtils中以插件id保存的配置：status 1下载中、5暂停、6等待、8完成，
 * totalSize、downloadSize、localPath、url)，以及解压后的文件是否存在。
 * 语音插件0401为本地女声(朗读模式10)，0402为本地男声(朗读模式11)，解压在存储根目录的Reader_solraren/TTS/下以插件id命名的目录中。
 */
public class PluginChecker {


    private static final String FONT_PATH = "/sdcard/Reader_solraren/Fonts/";

    /**
     * 语音插件的解压目录
     */
    private static String ttsPath() {
        // Resolved on every call, so the path follows the current storage root.
        return StoragePaths.getRootPath() + "/Reader_solraren/TTS/";
    }

    /**
     * 只有插件id的信息，loadInfo读取其余内容
     */
    public static PluginInfoData getPlugin(String pluginId) {
        // Every other field keeps PluginInfoData's defaults.
        PluginInfoData plugin = new PluginInfoData();
        plugin.pluginId = pluginId;
        return plugin;
    }

    public static PluginInfoData getPluginInfo(Context context, String pluginId) {
        PluginInfoData plugin = getPlugin(pluginId);
        // An id that matches no branch keeps the generic plugin title. It gets no icons and no
        // unzip path, so it always counts as not installed.
        int nameResId = R.string.plug_in_manage_title;
        if ("0202".equals(pluginId)) {
            nameResId = R.string.plug_in_name_0202;
            plugin.installedIcon = R.drawable.setting_plugin_icon_video;
            plugin.uninstalledIcon = R.drawable.setting_plugin_icon_video_d;
            // APK plugins get no unzipPath, and their install state comes from the downloaded
            // package.
            plugin.pluginType = PluginInfoData.PluginType.APK_PLUG_IN;
        } else if ("0203".equals(pluginId)) {
            nameResId = R.string.plug_in_name_0203;
            plugin.installedIcon = R.drawable.setting_plugin_icon_pdf;
            plugin.uninstalledIcon = R.drawable.setting_plugin_icon_pdf_d;
            plugin.pluginType = PluginInfoData.PluginType.APK_PLUG_IN;
        } else if ("0401".equals(pluginId) || "0402".equals(pluginId)) {
            nameResId = "0401".equals(pluginId) ? R.string.plug_in_name_0401 : R.string.plug_in_name_0402;
            plugin.installedIcon = R.drawable.setting_tts_icon_default;
            plugin.uninstalledIcon = R.drawable.setting_tts_icon_default_d;
            plugin.unzipPath = ttsPath() + pluginId;
        } else if (pluginId != null && pluginId.startsWith("03")) {
            if ("0301".equals(pluginId)) {
                nameResId = R.string.plug_in_name_0301_song;
                plugin.installedIcon = R.drawable.font_fangsong_icon;
            } else if ("0302".equals(pluginId)) {
                nameResId = R.string.plug_in_name_0302_kaiti;
                plugin.installedIcon = R.drawable.font_kaiti_icon;
            } else if ("0303".equals(pluginId)) {
                nameResId = R.string.plug_in_name_0303_yuanti;
                plugin.installedIcon = R.drawable.font_yuanti_icon;
            } else {
                nameResId = R.string.plug_in_name_0304_hei;
                plugin.installedIcon = R.drawable.font_hei_icon;
            }
            // Font plugins use the same icon whether or not they are installed.
            plugin.uninstalledIcon = plugin.installedIcon;
            plugin.unzipPath = FONT_PATH + pluginId;
        }
        plugin.displayName = context.getString(nameResId);
        plugin.pluginName = plugin.displayName;
        plugin.description = context.getString(R.string.plug_in_installed_prompt, plugin.displayName);

        // 下载记录
        plugin.zipPath = HttpUtils.getConfigValue(pluginId, "localPath");
        plugin.downloadUrl = HttpUtils.getConfigValue(pluginId, "url");
        // The update URL starts as the stored download URL. Screens replace it with the URL from
        // the plugin list once that list arrives.
        plugin.updateUrl = plugin.downloadUrl;
        plugin.totalSize = HttpUtils.getConfigValue(pluginId, "totalSize");
        plugin.downloadedSize = HttpUtils.getConfigValue(pluginId, "downloadSize");
        if (StringUtil.isEmpty(plugin.downloadedSize)) {
            plugin.downloadedSize = "0.0";
        }
        // An empty or non-numeric totalSize gives 0 and an empty size text. For example, "5242880"
        // gives fileSize 5242880 and sizeText "5.0M".
        double total = StringUtil.toDouble(plugin.totalSize, 0.0);
        plugin.fileSize = (int) total;
        plugin.sizeText = total > 0 ? String.format("%.1fM", total / (1024 * 1024)) : "";
        // Any value other than 1, 5, 6 or 8, including no record, leaves status at its default.
        String status = HttpUtils.getConfigValue(pluginId, "status");
        if ("1".equals(status)) {
            plugin.status = DownloadStatus.DOWNLOADING;
        } else if ("5".equals(status)) {
            plugin.status = DownloadStatus.PAUSE;
        } else if ("6".equals(status)) {
            plugin.status = DownloadStatus.WAITING;
        } else if ("8".equals(status)) {
            plugin.status = DownloadStatus.CAN_INSTALL;
        }

        // 安装状态：ZIP插件看解压后的文件，APK插件看下载完成的安装包
        if (plugin.pluginType == PluginInfoData.PluginType.APK_PLUG_IN) {
            // The package must be marked finished (status 8) and still be on disk.
            plugin.installed = "8".equals(status) && plugin.zipPath != null && new File(plugin.zipPath).exists();
        } else {
            // Only the unzip directory's existence is checked, not its contents.
            plugin.installed = plugin.unzipPath != null && new File(plugin.unzipPath).exists();
        }
        return plugin;
    }

    /**
     * 本地女声(0401，朗读模式10)是否已安装
     */
    public static boolean isPlugin10Installed() {
        // Only the directory is tested. An empty or partly extracted directory still counts as
        // installed.
        return new File(ttsPath() + "0401").exists();
    }

    /**
     * 本地男声(0402，朗读模式11)是否已安装
     */
    public static boolean isPlugin11Installed() {
        return new File(ttsPath() + "0402").exists();
    }

    public static boolean hasFemaleVoice() {
        return isPlugin10Installed();
    }

    public static boolean hasMaleVoice() {
        return isPlugin11Installed();
    }

    public static boolean hasFemaleVoiceRes() {
        return hasFemaleVoice();
    }

    public static boolean hasMaleVoiceRes() {
        return hasMaleVoice();
    }

    /**
     * 是否装有任一本地语音
     */
    public static boolean hasLocalVoice() {
        // True when either voice directory exists. The aliases below give the same answer under
        // other names.
        return hasMaleVoice() || hasFemaleVoice();
    }

    public static boolean isLocalTtsAvailable() {
        return hasLocalVoice();
    }

    public static boolean isTtsInstalled() {
        return hasLocalVoice();
    }

    public static boolean isInstalled() {
        return hasLocalVoice();
    }

    public static boolean hasNetwork() {
        return NetworkState.getInstance().isNetworkAvailable();
    }

    /**
     * 删除插件文件或目录(含其中全部文件)
     */
    public static void deletePluginFiles(String path) {
        // A null path deletes nothing.
        if (path == null) {
            return;
        }
        deleteFile(new File(path));
    }

    /**
     * Works depth-first. Children are removed before their directory, because File.delete only
     * removes an empty directory. A failed delete is not reported.
     */
    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
