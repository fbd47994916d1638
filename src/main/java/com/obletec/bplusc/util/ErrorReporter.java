/*
 * Keeps one shared reporter that formats each error, warning or success as a pipe-separated line
 * and sends it to logcat through Logger. When init has supplied a directory, the same line is also
 * appended to error.log there; before that, records reach logcat only. Every report variant ends
 * in the synchronized write. That method adds the current time and the user id, account and login
 * type, which are held by the setters, clearUser and updateConfig.
 */
package com.obletec.bplusc.util;

import android.content.Context;

import com.obletec.bplusc.preferences.AppConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 错误记录：写入日志，并追加到日志目录下的error.log
 */
public class ErrorReporter {

    private static final String TAG = "ErrorReporter";

    private static final String LOG_FILE = "error.log";

    /**
     * Static and null until init; write checks it on every call, so init may come before or after
     * getInstance.
     */
    private static String logPath;

    private static ErrorReporter instance;

    /**
     * Empty rather than null, so the user columns of a line stay blank until a user is set.
     */
    private String userId = "";

    private String account = "";

    private String loginType = "";

    public static synchronized ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    /**
     * 设置错误记录文件所在目录
     */
    public static void init(String path) {
        logPath = path;
    }

    /**
     * 写一条错误记录
     */
    private synchronized void write(String level, String code, Object detail, String message) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        // The columns are time, level, code, detail, user id, account, login type and message; a
        // null detail leaves an empty column, while an ErrorDetail expands into three
        // pipe-separated values.
        String line = time + "|" + level + "|" + code + "|" + (detail == null ? "" : detail) + "|"
                + userId + "|" + account + "|" + loginType + "|" + message;
        Logger.error(TAG, line);
        if (logPath == null) {
            return;
        }
        FileWriter writer = null;
        try {
            File dir = new File(logPath);
            // Creates missing parent directories; the result is ignored because a directory that
            // already exists also returns false.
            dir.mkdirs();
            // Append mode keeps earlier records; each call opens and closes the file once.
            writer = new FileWriter(new File(dir, LOG_FILE), true);
            writer.write(line + "\n");
        } catch (IOException e) {
            Logger.error(TAG, "write error log failed: " + e);
        } finally {
            // Closing in finally releases the file even when write throws; a failing close is
            // ignored.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void report(String code, String message) {
        write("error", code, null, message);
    }

    public void reportError(String code, String message) { report(code, message); }

    public void record(String code, String message) { report(code, message); }

    public void reportWarning(String code, String message) {
        write("warning", code, null, message);
    }

    public void reportSuccess(String code, String message) {
        write("success", code, null, message);
    }

    /**
     * tag、内容、操作、参数、状态
     */
    public void reportError(String code, String message, String action, String param, String status) {
        write("error", code, new ErrorDetail(action, param, status), message);
    }

    public void report(Context context, ErrorInfo info, ErrorDetail detail, String message) {
        // The info type becomes the level column, so any string can appear there, not only error,
        // warning or success.
        write(info.type, info.code, detail, message);
    }

    public void reportError(Context context, ErrorInfo info, ErrorDetail detail, String message) { report(context, info, detail, message); }

    public void reportMessage(Context context, ErrorInfo info, ErrorDetail detail, String message) { report(context, info, detail, message); }

    public void reportEvent(Context context, ErrorInfo info, ErrorDetail detail, String message) { report(context, info, detail, message); }

    public void reportException(Context context, ErrorInfo info, ErrorDetail detail, Throwable e) {
        // The stack trace text becomes the message column, so one record can span several lines of
        // error.log.
        report(context, info, detail, Logger.getStackTrace(e));
    }

    public void report(Context context, ErrorInfo info, ErrorDetail detail, Throwable e) { reportException(context, info, detail, e); }

    public void setUserId(String id) {
        userId = id;
    }

    public void setAccount(String name) {
        account = name;
    }

    public void setLoginType(String type) {
        loginType = type;
    }

    public void clearUser() {
        userId = "";
        account = "";
        loginType = "";
    }

    /**
     * 用户变化后重新取用户标识
     */
    public void updateConfig() {
        // Refreshes only the user id from AppConfig; account and login type keep their current
        // values.
        userId = AppConfig.getUserId();
    }
}
