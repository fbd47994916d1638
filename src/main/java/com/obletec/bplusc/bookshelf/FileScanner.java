/*
 * Walks external storage on a worker thread to collect the paths of non-empty book files, then
 * hands the list to a callback on the main thread. scan starts a named thread that runs the
 * recursive collect from the storage root and posts the result through a main-looper Handler. The
 * scanning flag stops a second scan from starting until that posted runnable clears it. The
 * released flag, set by release, cuts the walk short and suppresses the callback, so release can
 * be called while a scan is still running.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 在后台线程中扫描存储卡上的本地书籍文件（txt、epub、umd、pdf），结束后在主线程回调。
 */
public class FileScanner {
    /** 最多进入的目录层数 */
    private static final int MAX_DEPTH = 5;

    private Context context;
    private BookShelfCallback callback;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set on the calling thread in scan and cleared only on the main thread after the walk, so it
     * stays true for the whole scan.
     */
    private volatile boolean scanning;
    private volatile boolean released;

    public FileScanner(Context context) {
        this.context = context;
    }

    public void setCallback(BookShelfCallback callback) {
        this.callback = callback;
    }

    /**
     * 开始扫描；正在扫描时不重复开始
     */
    public void scan() {
        if (scanning) {
            return;
        }
        scanning = true;
        Thread scanThread = new Thread(new Runnable() {
            public void run() {
                final List files = new ArrayList();
                // The root is depth 0, and collect enters subdirectories only while depth is below
                // MAX_DEPTH, so with 5 the deepest listed folder is five levels below the root.
                collect(new File(StoragePaths.getRootPath()), 0, files);
                Logger.debug("FileScanner", "found " + files.size() + " local books");
                mainHandler.post(new Runnable() {
                    public void run() {
                        // Cleared even when released or when there is no callback, so a later scan
                        // can start again.
                        scanning = false;
                        // callback is read here on the main thread, not when the scan began, so a
                        // callback set after scan still receives the result.
                        if (!released && callback != null) {
                            callback.onScanFinished(files);
                        }
                    }
                });
            }
        });
        scanThread.setName("LOCALBOOKSHELF_FILE_SCAN");
        scanThread.start();
    }

    private void collect(File dir, int depth, List files) {
        File[] children = dir.listFiles();
        // listFiles gives null for unreadable or non-directory paths. released is checked on each
        // directory, so after a release the walk stops at the next folder it enters.
        if (children == null || released) {
            return;
        }
        for (int i = 0; i < children.length; i++) {
            File child = children[i];
            // Hidden directories are skipped as well, so their contents are never searched.
            if (child.isHidden()) {
                continue;
            }
            if (child.isDirectory()) {
                if (depth < MAX_DEPTH) {
                    collect(child, depth + 1, files);
                }
            } else if (child.length() > 0 && isBookFile(child.getName())) {
                files.add(child.getAbsolutePath());
            }
        }
    }

    private boolean isBookFile(String name) {
        String type = BookTypeUtil.getFileType(name);
        return BookTypeUtil.isLocalFormat(type);
    }

    /**
     * 停止回调并释放引用
     */
    public void release() {
        released = true;
        callback = null;
        context = null;
    }
}
