/*
 * Groups string prefixes with integer bases for building error codes, and several prefixes share
 * one base: servicePrefix and tokenPrefix share serviceCodeBase, and checkPrefix and
 * bookmarkPrefix share checkCodeBase. Every base shown is zero, so with Java string concatenation
 * a prefix plus (0 + 7) yields the prefix followed by 7. serviceCodeA and serviceCodeB are also
 * zero.
 */
package com.obletec.bplusc.util;

/**
 * 错误码常量，错误码为前缀 + (基数 + 序号)；各前缀互不相同
 */
public class ErrorCodes {

    public static final String CODE_PREFIX = "CODE_PREFIX";
    public static final int CODE_BASE = 0;

    public static final String prefix = "prefix";
    public static final int base = 0;

    public static final String codePrefix = "codePrefix";
    public static final int serviceCodeA = 0;
    public static final int serviceCodeB = 0;
    public static final int codeBase = 0;

    public static final String servicePrefix = "servicePrefix";
    public static final String tokenPrefix = "tokenPrefix";
    public static final int serviceCodeBase = 0;

    public static final String checkPrefix = "checkPrefix";
    public static final String bookmarkPrefix = "bookmarkPrefix";
    public static final int checkCodeBase = 0;

    public static final String chapterPrefix = "chapterPrefix";
    public static final int chapterCodeBase = 0;

    public static final String PREFIX = "PREFIX";
    public static final int BOOKSHELF_BASE = 0;

    public static final String MODULE_PREFIX = "MODULE_PREFIX";
    public static final int BASE_CODE = 0;
}
