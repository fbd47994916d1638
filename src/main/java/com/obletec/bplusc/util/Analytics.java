/*
 * Writes analytics events to the log instead of sending them anywhere. startTimer records a start
 * time under an event name. The next onEvent with that name removes the time and adds the elapsed
 * milliseconds, so each start times exactly one event. The other methods are aliases that forward
 * either to startTimer or to the three-argument onEvent, and setChannel adds a channel tag to
 * every later event line.
 */
package com.obletec.bplusc.util;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计事件：事件及计时写入日志
 */
public class Analytics {

    private static final String TAG = "Analytics";

    /**
     * 是否记录统计事件
     */
    public static boolean enabled = true;

    private static String channel;

    private static boolean reportEnabled;

    /**
     * 计时事件的开始时间
     */
    private static final Map<String, Long> startTimes = new HashMap<String, Long>();

    /**
     * 记录一个事件；value为事件的值或参数。该事件正在计时时一并记录耗时
     */
    public static void onEvent(Context context, String event, Object value) {
        if (!enabled) {
            return;
        }
        Long start;
        // The start time is removed, not just read, so a second onEvent with the same name logs no
        // time; the lock guards the shared map across threads.
        synchronized (startTimes) {
            start = startTimes.remove(event);
        }
        StringBuilder sb = new StringBuilder(event);
        // Example: startTimer("open") at 1000 ms and onEvent at 1250 ms log "open time=250ms",
        // followed by the value and the channel when present.
        if (start != null) {
            sb.append(" time=").append(System.currentTimeMillis() - start).append("ms");
        }
        // A Map passed by the alias overloads lands here and is appended through its toString.
        if (value != null) {
            sb.append(" ").append(value);
        }
        if (channel != null) {
            sb.append(" channel=").append(channel);
        }
        Logger.info(TAG, sb.toString());
    }

    public static void onEvent(Context context, String event) { onEvent(context, event, (Object) null); }

    /**
     * The int value is dropped, and params is logged as the event value.
     */
    public static void onEvent(Context context, String event, Map params, int value) { onEvent(context, event, params); }

    public static void onEventValue(Context context, String event, String value) { onEvent(context, event, value); }

    public static void record(Context context, String event, String value) { onEvent(context, event, value); }

    public static void logRate(Context context, String event, String rate) { onEvent(context, event, rate); }

    public static void logSpeed(Context context, String event, String speed) { onEvent(context, event, speed); }

    public static void recordEvent(Context context, String event) { onEvent(context, event); }

    public static void recordEvent(Context context, String event, Object value) { onEvent(context, event, value); }

    public static void recordEvent(Context context, String event, Map params, int value) { onEvent(context, event, params); }

    public static void trackEvent(Context context, String event) { onEvent(context, event); }

    public static void trackEvent(Context context, String event, Map params) { onEvent(context, event, params); }

    public static void trackEvent(Context context, String event, Map params, int value) { onEvent(context, event, params); }

    public static void logEvent(Context context, String event, Map params, int value) { onEvent(context, event, params); }

    public static void onEventWithParams(Context context, String event, Map params) { onEvent(context, event, params); }

    public static void onEventWithParams(Context context, String event, Map params, int value) { onEvent(context, event, params); }

    public static void onEventEnd(Context context, String event, Map params) { onEvent(context, event, params); }

    public static void endEvent(Context context, String event, Map params) { onEvent(context, event, params); }

    public static void endTimer(Context context, String event, Map params) { onEvent(context, event, params); }

    public static void endTiming(Context context, String event, Map params) { onEvent(context, event, params); }

    public static void reportTime(Context context, String event, Map params) { onEvent(context, event, params); }

    /**
     * 开始为事件计时，同名事件记录时结束
     */
    public static void startTimer(String event) {
        // When disabled, no start time is kept, so a later onEvent logs no duration even if
        // logging was enabled again in between.
        if (!enabled) {
            return;
        }
        synchronized (startTimes) {
            // A repeated start overwrites the earlier time, so timing runs from the latest call.
            startTimes.put(event, System.currentTimeMillis());
        }
        Logger.debug(TAG, "start " + event);
    }

    public static void startTiming(String event) { startTimer(event); }

    public static void beginEvent(String event) { startTimer(event); }

    public static void recordCountEvent(String event) { startTimer(event); }

    public static void markTime(String event) { startTimer(event); }

    public static void recordTime(String event) { startTimer(event); }

    /**
     * Unlike the other trackEvent overloads, this one-argument form starts a timer rather than
     * logging an event.
     */
    public static void trackEvent(String event) { startTimer(event); }

    public static void setChannel(String channelId) {
        channel = channelId;
    }

    public static void setReportEnabled(boolean enable) {
        reportEnabled = enable;
        Logger.debug(TAG, "reportEnabled=" + reportEnabled);
    }

    /**
     * 网页中的统计：记录绑定的页面
     */
    public static void bindWebView(Context context, WebView webView, WebChromeClient client) {
        // Only logs the binding; the client and context are not used.
        Logger.debug(TAG, "bindWebView " + webView);
    }
}
