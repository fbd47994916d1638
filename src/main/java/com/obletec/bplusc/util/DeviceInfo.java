/*
 * Static facade over the device, build and session details used across the client. It stores the
 * application context in ContextUtil and reads version and display data from the system. It also
 * builds the user agent and request URLs and maps server result codes to string resources. Session
 * values such as the cookie, the login parameter and the reading book live in static fields for
 * the life of the process, and many methods are aliases forwarding to one implementation.
 */
package com.obletec.bplusc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.obletec.bplusc.preferences.AppConfig;
import com.solraren.client.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 设备及客户端信息：Context、屏幕、版本、User-Agent、Cookie、错误提示等
 */
public class DeviceInfo {

    private static final String TAG = "DeviceInfo";

    /**
     * 保存启动记录的SharedPreferences
     */
    private static final String PREFS_NAME = "DeviceInfo";

    /**
     * 运行模式，测试模式下短信登录使用测试端口
     */
    public static RunMode runMode = RunMode.NORMAL;

    /**
     * 手机信号是否较弱
     */
    public static boolean weakSignal = false;

    /**
     * 推送服务是否已开启
     */
    public static boolean pushStarted = false;

    /**
     * 本次启动是否为首次启动，null表示尚未读取
     */
    private static Boolean firstStart;

    /**
     * Both start empty rather than null, so callers can concatenate them before any login.
     */
    private static String cookie = "";

    private static String loginParam = "";

    /**
     * 正在阅读或收听的书名及类型
     */
    private static String readingBookName;
    private static String readingBookType;

    public static void setContext(Context context) {
        // Storing the application context rather than the given one avoids keeping an activity
        // alive.
        ContextUtil.appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return ContextUtil.getContext();
    }

    public static Context getAppContext() { return getContext(); }

    public static Context getInstance() { return getContext(); }

    /**
     * 新的一次启动：重新判断是否首次启动
     */
    public static void refresh() {
        // Clearing the cached answer makes the next isFirstStartApp read the preferences again,
        // and it then gets false because launched was already written.
        firstStart = null;
    }

    /**
     * 是否首次启动应用（安装后第一次启动），同一次启动中结果不变
     */
    public static boolean isFirstStartApp() {
        // The answer is cached: the first call reads launched, writes it as true at once and keeps
        // the old value, so later calls in the same launch still return true after a fresh
        // install.
        if (firstStart == null) {
            SharedPreferences prefs = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            firstStart = !prefs.getBoolean("launched", false);
            prefs.edit().putBoolean("launched", true).commit();
        }
        return firstStart;
    }

    public static boolean isFirstStart() { return isFirstStartApp(); }

    public static boolean shouldShowTip() { return isFirstStartApp(); }

    public static int getScreenWidth() {
        // Both sizes come from the application context's display metrics, in pixels.
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 客户端版本号（versionName）
     */
    public static String getVersion() {
        try {
            Context context = getContext();
            // Returns null when the package cannot be found; getUserAgent and getDeviceDescription
            // then show null in its place.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "getVersion " + e);
            return null;
        }
    }

    public static String getClientVersion() { return getVersion(); }

    /**
     * 引导页记录用的版本标记，版本变化后引导重新显示
     */
    public static String getCurrentStamp() { return getVersion(); }

    public static String getUserAgent() {
        // The result has the shape app name/version (Linux; Android release; model), for example
        // "Reader/2.1 (Linux; Android 9; X1)".
        return getContext().getString(R.string.app_name) + "/" + getVersion() + " (Linux; Android "
                + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * 反馈中附带的设备描述
     */
    public static String getDeviceDescription() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + ", "
                + getVersion();
    }

    /**
     * 业务服务器地址（主机及路径），取自设置server_host
     */
    public static String getServerHost() {
        return getContext().getString(R.string.server_host);
    }

    /**
     * 设备标识
     */
    public static String getDeviceId() {
        // getDeviceCode and getPtk resolve to this same saved UUID from DeviceIdHelper.
        return DeviceIdHelper.getDeviceId(getContext());
    }

    public static String getDeviceCode() { return getDeviceId(); }

    public static String getPtk() { return getDeviceId(); }

    public static String getImei() {
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    public static String getMacAddress() {
        WifiManager wm = (WifiManager) getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wm.getConnectionInfo().getMacAddress();
    }

    /**
     * 内置的密钥片段，代码中未给出，为空
     */
    public static String getKeyPrefix() {
        return "";
    }

    public static String getKeySuffix() { return getKeyPrefix(); }

    public static String getDeviceKey() { return getKeyPrefix(); }

    public static String getClientKey() { return getKeyPrefix(); }

    /**
     * 由字符串生成key（MD5十六进制）
     */
    public static String generateKey(String text) {
        try {
            // MD5 gives 16 bytes, written as 32 lowercase hex characters; masking with 0xff writes
            // a byte of -1 as "ff" rather than a negative value. Any failure is logged and yields
            // null.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.error(TAG, "generateKey " + e);
            return null;
        }
    }

    public static String getToken() {
        return AppConfig.getToken();
    }

    public static String getTokenId() { return getToken(); }

    public static String getUserId() {
        return AppConfig.getUserId();
    }

    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 页面地址附加tokenid，没有token时附加timestamp
     */
    public static String buildRequestUrl(String url) {
        if (url == null) {
            return null;
        }
        // Picks the joiner: a URL with no query gets '?', one already ending in '?' gets nothing,
        // and any other query gets '&'. Example: "a?x=1" becomes "a?x=1&tokenid=T" when the token
        // is T.
        if (!url.contains("?")) {
            url += "?";
        } else if (!url.endsWith("?")) {
            url += "&";
        }
        String token = getTokenId();
        // Without a non-empty token, the current millisecond timestamp is appended instead.
        if (token != null && !"".equals(token)) {
            url += "tokenid=" + token;
        } else {
            url += "timestamp=" + getTimestamp();
        }
        return url;
    }

    public static String buildUrl(String url) { return buildRequestUrl(url); }

    public static String formatUrl(String url) { return buildRequestUrl(url); }

    public static String getCookie() {
        return cookie;
    }

    public static void setCookie(String value) {
        cookie = value;
    }

    public static void saveCookie(String value) { setCookie(value); }

    public static void setLoginParam(String param) {
        loginParam = param;
        Logger.debug(TAG, "setLoginParam " + param);
    }

    public static void onAuthenticated() {
        Logger.info(TAG, "authenticated, loginParam = " + loginParam);
    }

    /**
     * 新注册接口是否启用（设置new_interface_enabled）
     */
    public static boolean isNewInterfaceEnabled() {
        return getContext().getResources().getBoolean(R.bool.new_interface_enabled);
    }

    /**
     * 游客登录是否启用（设置tourist_enabled）
     */
    public static boolean isTouristEnabled() {
        return getContext().getResources().getBoolean(R.bool.tourist_enabled);
    }

    /**
     * 服务器结果码对应的提示，没有对应文字时为网络错误提示
     */
    public static String getErrorMessage(String code) {
        Context context = getContext();
        int id = 0;
        if (code != null && !"".equals(code)) {
            // The code selects a string resource by name; for example, code 1001 looks up
            // server_response_1001. getIdentifier returns 0 when no such string exists.
            id = context.getResources().getIdentifier("server_response_" + code, "string",
                    context.getPackageName());
        }
        // An empty code and an unknown code both end on the generic network error text.
        if (id == 0) {
            id = R.string.network_error_hint;
        }
        return context.getString(id);
    }

    public static String getResultMessage(String code) { return getErrorMessage(code); }

    public static String getText(String code) { return getErrorMessage(code); }

    public static void showMessage(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 读出assets中的文本文件，读不到时返回null
     */
    public static String readAssetFile(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Bytes are collected first and decoded as UTF-8 once at the end, so a multi-byte
            // character split across two 4096-byte reads is not broken.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.error(TAG, "readAssetFile " + name + " : " + e);
            return null;
        } finally {
            // The stream is closed on every path; an error while closing is ignored so it cannot
            // replace the result.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static String readAsset(Context context, String name) { return readAssetFile(context, name); }

    /**
     * 记录正在阅读的书名及类型
     */
    public static void setReadingBook(String bookName, String type) {
        readingBookName = bookName;
        readingBookType = type;
        // The values are only kept in this class and logged.
        Logger.debug(TAG, "reading " + readingBookType + " : " + readingBookName);
    }

    public static void saveTtsBookInfo(String bookName, String type) { setReadingBook(bookName, type); }

    public static void recordListening(String bookName, String type) { setReadingBook(bookName, type); }

    /**
     * 退出应用进程
     */
    public static void exitApp() {
        Logger.info(TAG, "exitApp");
        // Ends the current process at once; no activity lifecycle callbacks run after this.
        Process.killProcess(Process.myPid());
    }

    /**
     * release, onDismissDialog and onPauseAllDownloads all end the process through exitApp.
     */
    public static void release() { exitApp(); }

    public static void onDismissDialog() { exitApp(); }

    public static void onPauseAllDownloads() { exitApp(); }
}
