/*
 * Holds the error prefix and a reader-module base of zero.
 */
package com.obletec.bplusc.util;

/**
 * 错误码常量，错误码为前缀 + (基数 + 序号)
 */
public class ErrorConstant {
    public static final String ERROR_PREFIX = "ERROR_PREFIX";
    public static final int READER_MODULE_BASE = 0;
}
