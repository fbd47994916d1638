/*
 * Holder whose static instance is built when the class is first used.
 */
package com.obletec.bplusc.bookshelf;

/**
 * 延迟加载ScreenSizeHelper：首次调用getInstance时才创建实例。
 */
class ScreenSizeHelperHolder {
    static final ScreenSizeHelper instance = new ScreenSizeHelper();
}
