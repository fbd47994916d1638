/*
 * Wraps android.util.Log with short and long method names, several of them aliases: f, log,
 * logDebug and print log at debug level, and trace logs at verbose. It also holds two static
 * settings that are read at class load. One is the debug flag taken from DebugSettings. The other
 * is the error-log directory under external storage, which FileUtils.prepare creates.
 */
package com.obletec.bplusc.util;

import android.os.Environment;
import android.util.Log;

import com.obletec.bplusc.httpservice.settings.DebugSettings;

/**
 * 日志工具，封装android.util.Log
 */
public class Logger {

    /**
     * 调试模式下打印响应文件等调试内容
     */
    public static boolean isDebug = DebugSettings.DEBUG;

    /**
     * 错误日志目录，启动时交给ErrorReporter.init
     */
    public static String logPath = Environment.getExternalStorageDirectory().getPath()
            + "/Reader_solraren/Log/";

    /**
     * 启动计时事件名
     */
    private static final String START_TAG = "time_appStart";

    public static void debug(String tag, String msg) {
        // String.valueOf turns a null message into the text null before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void d(String tag, String msg) { debug(tag, msg); }

    public static void i(String tag, String msg) { info(tag, msg); }

    public static void e(String tag, String msg) { error(tag, msg); }

    /**
     * f logs at debug level like debug itself, not at a separate priority.
     */
    public static void f(String tag, String msg) { debug(tag, msg); }

    public static void log(String tag, String msg) { debug(tag, msg); }

    public static void logDebug(String tag, String msg) { debug(tag, msg); }

    public static void print(String tag, String msg) { debug(tag, msg); }

    public static void trace(String tag, String msg) { verbose(tag, msg); }

    public static void logError(String tag, String msg, Throwable tr) { error(tag, msg, tr); }

    /**
     * 返回异常的调用栈文本
     */
    public static String getStackTrace(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    /**
     * 返回应用启动计时的事件名
     */
    public static String getStartTag() {
        return START_TAG;
    }
}
