/*
 * Holds push, terminal and download event prefixes, plus a common base and a terminal base, both
 * zero.
 */
package com.obletec.bplusc.util;

/**
 * 事件码常量，事件码为前缀 + (基数 + 序号)
 */
public class EventCode {
    public static final String PUSH_PREFIX = "PUSH_PREFIX";
    public static final String TERMINAL_PREFIX = "TERMINAL_PREFIX";
    public static final String DOWNLOAD_PREFIX = "DOWNLOAD_PREFIX";
    public static final int COMMON_BASE = 0;
    public static final int TERMINAL_BASE = 0;
}
