/*
 * Holds the login module prefix and two bases; with bases 0 and 100, SMS number 5 becomes the
 * prefix followed by 105.
 */
package com.obletec.bplusc.util;

/**
 * 错误码常量，错误码为前缀 + (基数 + 序号)；登录与短信两组序号不重叠
 */
public class ErrorCode {
    public static final String MODULE_LOGIN = "MODULE_LOGIN";
    public static final int BASE_CODE_LOGIN = 0;
    public static final int BASE_CODE_SMS = 100;

    public static final String PREFIX = "PREFIX";
    public static final int BASE_CODE = 0;
}
