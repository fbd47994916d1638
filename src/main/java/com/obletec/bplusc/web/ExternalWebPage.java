/*
 * A SimpleWebPage that takes its URL from the "LOADING_URL_TAG" extra. If that extra is missing or
 * empty, the inherited onCreate closes the screen.
 */
package com.obletec.bplusc.web;

/**
 * 应用外部的网页：打开Intent中"LOADING_URL_TAG"的页面。
 */
public class ExternalWebPage extends SimpleWebPage {

    @Override
    protected String getPageUrl() {
        return getIntent().getStringExtra("LOADING_URL_TAG");
    }
}
