/*
 * Holder class: the JVM creates the provider once, on first access of instance.
 */
package com.obletec.bplusc.bookshelf;

/**
 * 延迟加载BookShelfDataProvider：首次调用getInstance时才创建实例。
 */
class BookShelfDataProviderHolder {
    static final BookShelfDataProvider instance = new BookShelfDataProvider();
}
