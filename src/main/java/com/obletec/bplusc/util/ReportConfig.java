/*
 * Holds one report tag prefix and a base of zero.
 */
package com.obletec.bplusc.util;

/**
 * 上报标签常量，标签为前缀 + (基数 + 序号)
 */
public class ReportConfig {
    public static final String tagPrefix = "tagPrefix";
    public static final int codeBase = 0;
}
