/*
 * Deletes one cached book file or directory inside the cache directory given by StoragePaths; an
 * empty name does nothing.
 */
package com.obletec.bplusc.cache;

import com.obletec.bplusc.util.FileUtils;
import com.obletec.bplusc.util.StoragePaths;
import com.obletec.bplusc.util.StringUtil;

import java.io.File;

/**
 * 删除书籍的缓存文件。
 */
public class CacheCleaner {

    /**
     * 删除缓存目录下以该名称保存的缓存（文件或目录）
     */
    public static void deleteCache(String name) {
        if (StringUtil.isEmpty(name)) {
            return;
        }
        // Only the last path segment of name is used, so books/a.txt deletes a.txt directly in the
        // cache directory.
        File cache = new File(StoragePaths.getCacheDirPath(), new File(name).getName());
        if (cache.isDirectory()) {
            FileUtils.deleteDir(cache.getAbsolutePath());
        } else if (cache.exists()) {
            cache.delete();
        }
    }
}
