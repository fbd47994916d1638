/*
 * A JSWebView that adds URL filtering, download-progress reporting to the page, and a few values
 * the page scripts can read. isUrlValide decides which addresses stay in the app, and
 * notifyDownloadProgress pushes download state into the loaded page by calling a page function.
 */
package com.obletec.bplusc.web;

import android.content.Context;

import com.obletec.bplusc.reader.ui.mainscreen.BlockViewCallback;
import com.obletec.bplusc.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 只在应用内打开网页地址(http/https)的JSWebView，并把应用下载进度告诉页面。
 */
public class FilterWebView extends JSWebView {

    /** 页面会话已过期，刷新时重新打开登录成功页面 */
    public boolean sessionOut = false;

    /** 包名到产品ID */
    Map<String, String> productIdMap = new HashMap<String, String>();

    /** 下拉刷新的页面 */
    BlockViewCallback mBlockViewCallback;

    public FilterWebView(Context context) {
        super(context);
    }

    public FilterWebView(Context context, BlockViewCallback callback) {
        super(context);
        mBlockViewCallback = callback;
    }

    /**
     * 是否是应用内打开的网页地址
     */
    public static boolean isUrlValide(String url) {
        // null is rejected before any string call is made.
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static String getSuccessUrl() {
        // Returns the static value shared with JSWebView, which holds the URL passed by the last
        // login or reLogin call from any instance.
        return mSuccessUrl;
    }

    /**
     * 通知页面应用的下载状态
     *
     * @param state 0 等待，1 下载中，2 暂停，3 已下载，4 已安装，5 未下载
     * @param progress 下载百分比
     * @param productId 产品ID
     */
    void notifyDownloadProgress(String state, String progress, String productId) {
        // Each argument is placed inside single quotes as a string parameter of the page's
        // notifyDownloadProgress function, so the page receives strings even for numeric states.
        loadUrl("javascript:notifyDownloadProgress('" + state + "','" + progress + "','" + productId + "')");
    }

    /**
     * 读取assets中的脚本
     */
    String getJavaScript(String asset) {
        // The script text is read from assets through DeviceInfo using this view's context.
        return DeviceInfo.readAssetFile(getContext(), asset);
    }

    /**
     * 返回MM栏的状态：1 显示，0 不显示
     */
    int getMMState(Context context) {
        // The result depends only on CommonWebPage's static status. The context argument does not
        // affect it.
        return CommonWebPage.getBackToMMStatus() ? 1 : 0;
    }
}
