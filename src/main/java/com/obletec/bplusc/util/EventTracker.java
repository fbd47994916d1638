/*
 * Keeps one shared tracker that passes events to Analytics only while the static enabled flag is
 * true; turning the flag off drops events rather than queuing them. The trackEvent and track
 * aliases and onKVEventEnd all record through onEvent, and timed events start an Analytics timer
 * keyed by the event name.
 */
package com.obletec.bplusc.util;

import android.content.Context;

import java.util.Map;

/**
 * 行为统计：事件交给Analytics写入日志
 */
public class EventTracker {

    /**
     * 是否记录行为统计
     */
    public static boolean enabled = true;

    private static EventTracker instance;

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    /**
     * 记录事件及其标签
     */
    public void onEvent(Context context, String event, String label) {
        if (enabled) {
            Analytics.onEvent(context, event, label);
        }
    }

    public void trackEvent(Context context, String event, String label) { onEvent(context, event, label); }

    public void track(Context context, String event, String label) { onEvent(context, event, label); }

    public void onEventWithParams(Context context, String event, String label, Map params) {
        // params is appended through its toString after a space, so a null map gives the label
        // followed by null; the enabled check happens inside onEvent.
        onEvent(context, event, label + " " + params);
    }

    /**
     * 开始为事件计时，onKVEventEnd时记录耗时
     */
    public void onKVEventStart(Context context, String event, String label, Map params) {
        if (enabled) {
            Analytics.startTimer(event);
        }
    }

    public void trackTimedEvent(Context context, String event, String label) { onKVEventStart(context, event, label, null); }

    public void onKVEventEnd(Context context, String event, String label) { onEvent(context, event, label); }

    /**
     * 用户变化时重新开始记录
     */
    public void reset() {
        Logger.debug("EventTracker", "reset");
    }

    public void stop() {
        Logger.debug("EventTracker", "stop");
    }
}
