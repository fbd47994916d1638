package com.obletec.bplusc.util;

/**
 * 错误码常量，错误码为 PREFIX + (BASE + 序号)
 */
public class ErrorCodes {

    /**
     * 错误码前缀
     */
    public static final String PREFIX = "ERR";

    /**
     * 错误码基数
     */
    public static final int BASE = 0;
}
