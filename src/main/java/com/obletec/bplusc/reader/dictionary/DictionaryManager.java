/*
 * Singleton for the whole process, created on first call to getInstance.
 */
package com.obletec.bplusc.reader.dictionary;

/**
 * 阅读时查词所用的词典，全局一份；退出程序时释放。
 */
public class DictionaryManager {
    private static DictionaryManager instance;

    public static synchronized DictionaryManager getInstance() {
        if (instance == null) {
            instance = new DictionaryManager();
        }
        return instance;
    }

    private DictionaryManager() {
    }

    /**
     * 释放词典，下次使用时重新创建
     */
    public void release() {
        // This locks the class, the same lock as the static synchronized getInstance, so a release
        // and a creation cannot interleave. References already handed out keep the old object.
        synchronized (DictionaryManager.class) {
            instance = null;
        }
    }
}
