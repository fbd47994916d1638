/*
 * Lists the id of every plugin the app knows about.
 */
package com.obletec.bplusc.plugin;

/**
 * 插件的id：0202视频播放器，0203 PDF阅读，0301-0304字库，0401/0402语音
 */
public class PluginConstants {

    public static final String[] PLUGIN_IDS = {"0202", "0203", "0301", "0302", "0303", "0304", "0401", "0402"};
}
