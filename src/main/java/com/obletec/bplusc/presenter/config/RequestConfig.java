/*
 * Keeps one process-wide RequestConfig. getInstance creates it lazily under the class lock, and
 * any caller can set and read its public requestParam.
 */
package com.obletec.bplusc.presenter.config;

/**
 * 网页请求的公共配置。
 */
public class RequestConfig {
    private static RequestConfig instance;

    /** 附加在页面地址后面的请求参数，未设置时为null */
    public String requestParam;

    public static synchronized RequestConfig getInstance() {
        if (instance == null) {
            instance = new RequestConfig();
        }
        return instance;
    }

    private RequestConfig() {
    }
}
