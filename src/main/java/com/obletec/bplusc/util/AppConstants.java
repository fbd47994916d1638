/*
 * Constant prefix and base number for building report record names.
 */
package com.obletec.bplusc.util;

/**
 * 上报记录名常量，记录名为前缀 + (基数 + 序号)
 */
public class AppConstants {
    public static final String prefix = "prefix";
    public static final int baseId = 0;
}
