/*
 * The base WebView class for the app's pages. It adds only the Actions enum, whose ordinals serve
 * as message codes for the page-operation handler.
 */
package com.obletec.bplusc.web;

import android.content.Context;
import android.webkit.WebView;

/**
 * 应用网页的WebView基类。Actions是发给网页操作Handler的消息，序号即消息的what。
 */
public class BPlusCWebView extends WebView {

    /**
     * Each ordinal is a message what value: goBack is 0 and viewRefresh is 1. Reordering or
     * inserting entries changes those codes.
     */
    public enum Actions {
        goBack,
        viewRefresh
    }

    public BPlusCWebView(Context context) {
        super(context);
    }
}
