/*
 * Lists the two run modes the app can be in, normal and test.
 */
package com.obletec.bplusc.util;

/**
 * 应用运行模式
 */
public enum RunMode {
    NORMAL, TEST
}
