/*
 * Static holder of the application context; getContext returns null until something assigns
 * appContext.
 */
package com.obletec.bplusc.util;

import android.content.Context;

/**
 * 保存应用的Application Context
 */
public class ContextUtil {

    /**
     * 应用Context，由Application或DeviceInfo.setContext设置
     */
    public static Context appContext;

    public static Context getContext() {
        return appContext;
    }

    public static Context getAppContext() { return getContext(); }
}
