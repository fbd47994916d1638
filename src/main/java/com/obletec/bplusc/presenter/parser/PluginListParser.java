/*
 * Parses a saved reply file and builds one PluginInfoData per Plugin element, filling only
 * pluginId, pluginName and updateUrl.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.document.DocumentParser;
import com.obletec.bplusc.presenter.xml.XmlNode;

import java.util.ArrayList;

/**
 * Reads the plugins of a saved getPluginList reply
 * (Response.GetPluginListRsp.PluginList.Plugin: pluginId, pluginName, updateUrl).
 */
public class PluginListParser {

    /**
     * Null when the file cannot be read.
     */
    public static ArrayList<PluginInfoData> parse(String fileName) {
        ResponseData doc = new DocumentParser().parse(fileName);
        if (doc == null) {
            // Null means the file could not be read, while a readable reply with no plugins gives
            // an empty list, so callers can tell the two apart.
            return null;
        }
        ArrayList<PluginInfoData> plugins = new ArrayList<PluginInfoData>();
        for (XmlNode node : doc.getNodes("Response.*.PluginList.Plugin")) {
            // A new object per element, so each list entry is distinct.
            PluginInfoData plugin = new PluginInfoData();
            plugin.pluginId = node.getChildText("pluginId");
            plugin.pluginName = node.getChildText("pluginName");
            plugin.updateUrl = node.getChildText("updateUrl");
            plugins.add(plugin);
        }
        return plugins;
    }
}
