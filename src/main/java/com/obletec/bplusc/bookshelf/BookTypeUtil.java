/*
 * Static helpers that classify books by file extension.
 */
package com.obletec.bplusc.bookshelf;

/**
 * 书籍类型判断。
 */
public class BookTypeUtil {

    /**
     * 本地文件格式（txt、epub、umd、pdf）
     */
    public static boolean isLocalFormat(String type) {
        // Case-insensitive; null gives false.
        return "txt".equalsIgnoreCase(type) || "epub".equalsIgnoreCase(type) || "umd".equalsIgnoreCase(type)
                || "pdf".equalsIgnoreCase(type);
    }

    /**
     * 文件扩展名（小写），没有扩展名时返回空串
     */
    public static String getFileType(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase();
    }
}
