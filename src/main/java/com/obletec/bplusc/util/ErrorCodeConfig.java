/*
 * Holds one code prefix and its base, which is zero.
 */
package com.obletec.bplusc.util;

/**
 * 错误码常量，错误码为前缀 + (基数 + 序号)
 */
public class ErrorCodeConfig {
    public static final String codePrefix = "codePrefix";
    public static final int codeBase = 0;
}
