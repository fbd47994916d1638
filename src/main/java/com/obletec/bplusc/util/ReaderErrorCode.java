/*
 * Holds one network error prefix and a base of zero.
 */
package com.obletec.bplusc.util;

/**
 * 阅读器错误码常量，错误码为前缀 + (基数 + 序号)
 */
public class ReaderErrorCode {
    public static final String ERROR_NETWORK_CODE = "ERROR_NETWORK_CODE";
    public static final int baseIndex = 0;
}
