/*
 * Holds one plugin's mutable state, filled partly from the plugin-list reply and partly from local
 * records. List rows keep an instance as their tag and read its status to decide what a tap does.
 */
package com.obletec.bplusc.plugin.model;

import android.content.Context;

import com.obletec.bplusc.plugin.DownloadStatus;
import com.obletec.bplusc.plugin.PluginChecker;

/**
 * 一个插件的信息：插件列表回应中的id、名称和更新地址，以及本地的显示名称、图标、下载和安装状态。
 */
public class PluginInfoData {

    /** 插件包的类型：APK安装包或解压使用的ZIP包 */
    public enum PluginType {
        APK_PLUG_IN,
        ZIP_PLUG_IN
    }

    public String pluginId;

    /** 插件列表回应中的名称 */
    public String pluginName;

    public String displayName;

    /** 安装包大小的显示文字 */
    public String sizeText;

    /** 安装包字节数、已下载字节数，均为文字 */
    public String totalSize;

    public String downloadedSize;

    public int fileSize;

    public int versionCode;

    public boolean installed;

    public int installedIcon;

    public int uninstalledIcon;

    /**
     * A new record reads as downloadable until something sets another status.
     */
    public DownloadStatus status = DownloadStatus.CAN_DOWNLOAD;

    /**
     * The package type is ZIP unless something sets it otherwise.
     */
    public PluginType pluginType = PluginType.ZIP_PLUG_IN;

    /** 插件列表给出的下载地址 */
    public String updateUrl;

    /** 正在或曾经下载的地址 */
    public String downloadUrl;

    /** 下载的安装包路径 */
    public String zipPath;

    /** 解压后的插件文件路径 */
    public String unzipPath;

    /** 插件安装完成时提示框的文字 */
    public String description;

    /**
     * 按本地记录重新读取该插件的信息
     */
    public PluginInfoData loadInfo(Context context) {
        // Returns the record that PluginChecker builds; this object's own fields are not changed
        // here.
        return PluginChecker.getPluginInfo(context, pluginId);
    }
}
