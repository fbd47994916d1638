/*
 * Reads the "CMReader" preferences of the com.obletec.bplusc package through a package context,
 * and throttles callers with one shared timestamp.
 */
package com.obletec.bplusc.httpservice.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.obletec.bplusc.httpservice.download.HttpUtils;

public class SharedPrefsHelper {
    /**
     * 存储SharedPreferences的文件名称
     */
    private static final String PREF_FILENAME = "CMReader";

    /**
     * 读取com.obletec.bplusc应用的SharedPreferences，找不到该应用时返回null
     */
    public static SharedPreferences getAppPreferences() {
        SharedPreferences preferences = null;
        try {
            // createPackageContext throws NameNotFoundException when that package is not
            // installed, and the empty catch then leaves preferences null.
            Context friendContext = HttpUtils.getContext().createPackageContext(
                    "com.obletec.bplusc", Context.CONTEXT_IGNORE_SECURITY);
            preferences = friendContext.getSharedPreferences(PREF_FILENAME,
                    Context.MODE_WORLD_READABLE);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return preferences;
    }
    
    private static long lastCallTime;
    
    /**
     * 距上次记录的调用不足500毫秒时返回true
     */
    public synchronized static boolean isCalledTooSoon() {
        // lastCallTime moves only when a call is let through, so a burst cannot stretch the
        // window: calls at 1000, 1300 and 1600 ms return false, true, false, because 1600 - 1000 =
        // 600.
        long now = System.currentTimeMillis();
        if (now - lastCallTime < 500) {
            return true;
        } else {
            lastCallTime = now;
            return false;
        }
    }
}
