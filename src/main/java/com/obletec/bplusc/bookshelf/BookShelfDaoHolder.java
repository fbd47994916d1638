package com.obletec.bplusc.bookshelf;

/**
 * 这个类用来做延迟加载，Holder 类在 BookShelfDao 被调用的时候才会被加载。
 */
class BookShelfDaoHolder
{
    /**
     * Class initialisation creates this once, lazily, and the JVM makes that thread-safe.
     */
    static final BookShelfDao INSTANCE = new BookShelfDao();
}
