/*
 * Constant prefix and base number for building error record keys.
 */
package com.obletec.bplusc.util;

/**
 * 错误记录键常量，键为前缀 + (基数 + 序号)
 */
public class CommonUtil_Tool {
    public static final String ERROR_KEY_PREFIX = "ERROR_KEY_PREFIX";
    public static final int VERSION_CODE = 0;
}
