/*
 * Holds one tag prefix and its base, which is zero.
 */
package com.obletec.bplusc.util;

/**
 * 错误标签常量，标签为前缀 + (基数 + 序号)
 */
public class ErrorTagConfig {
    public static final String tagPrefix = "tagPrefix";
    public static final int tagBase = 0;
}
