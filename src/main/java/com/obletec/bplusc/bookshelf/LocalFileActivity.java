/*
 * Holds the last browsed import folder in a static field, which reset clears.
 */
package com.obletec.bplusc.bookshelf;

/**
 * 本地文件导入的状态：上次浏览的目录，退出程序时清除。
 */
public class LocalFileActivity {
    /** 上次浏览的目录 */
    static String lastDirectory;

    public static void reset() {
        lastDirectory = null;
    }
}
