package com.obletec.bplusc.httpservice.settings;

/**
 * 调试开关
 */
public class DebugSettings {

    /**
     * 调试模式，发布版本为false
     */
    public static final boolean DEBUG = false;
}
