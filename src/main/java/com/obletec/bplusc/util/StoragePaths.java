/*
 * Resolves the app's storage locations from a saved application Context. The image and APK
 * directories follow the root, which is external storage while it is mounted and the app data
 * directory otherwise, so their paths can change between calls. The data and cache directories are
 * always internal. It also names cached network images, reports free space on the root partition
 * and removes leftover XML response files.
 */
package com.obletec.bplusc.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 应用使用的存储目录：有SD卡时在SD卡的Reader_solraren下，否则在应用数据目录下
 */
public class StoragePaths {

    private static Context context;

    public static void init(Context ctx) {
        // Keeps the application context so the static field does not hold on to an Activity.
        context = ctx.getApplicationContext();
    }

    public static void release(Context ctx) {
        context = null;
    }

    private static Context getContext() {
        // Falls back to ContextUtil when init has not run or release has cleared the field.
        return context != null ? context : ContextUtil.getContext();
    }

    /**
     * SD卡是否可用
     */
    public static boolean isSdcardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isExternalAvailable() { return isSdcardAvailable(); }

    public static boolean isExternalStorage() { return isSdcardAvailable(); }

    /**
     * 存储根目录：SD卡根目录或应用数据目录（/data/data/包名）
     */
    public static String getRootPath() {
        if (isSdcardAvailable()) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        // The parent of the files directory is the app's own data directory.
        return getContext().getFilesDir().getParent();
    }

    /**
     * 图片目录
     */
    public static String getImageDir() {
        return getRootPath() + "/Reader_solraren/.Images/";
    }

    public static String getDownloadDir() { return getImageDir(); }

    public static String getCoverCacheDir() { return getImageDir(); }

    /**
     * 安装包目录
     */
    public static String getApkPath() {
        return getRootPath() + "/Reader_solraren/APK";
    }

    /**
     * 数据目录，存放服务器响应文件等
     */
    public static String getDataDir() {
        return getContext().getFilesDir().getPath() + "/";
    }

    public static String getResponseDir() { return getDataDir(); }

    /**
     * 缓存目录
     */
    public static String getCacheDirPath() {
        return getContext().getCacheDir().getPath() + "/";
    }

    /**
     * 安装包配置文件前缀，文件名为 前缀_id.cfg
     */
    public static String getApkConfigPrefix() {
        return getCacheDirPath() + "books/";
    }

    /**
     * 插件配置文件前缀，文件名为 前缀_id.cfg
     */
    public static String getPluginConfigPrefix() {
        return getCacheDirPath() + "books/plugin";
    }

    /**
     * 网络图片在本地保存的文件名，与图片下载队列的命名相同：url的hashCode加扩展名
     */
    public static String getFileName(String url) {
        if (url == null || "".equals(url)) {
            return null;
        }
        // A url without a dot makes lastIndexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException.
        String suffix = url.substring(url.lastIndexOf("."));
        // Suffixes longer than five characters become .null; for a/b.png the suffix .png is kept
        // and the name is the hashCode plus .png, which may start with a minus sign.
        if (suffix.length() > 5) {
            suffix = null;
        }
        return url.hashCode() + (suffix != null ? suffix : ".null");
    }

    /**
     * 网络图片的本地路径
     */
    public static String getLocalPath(String url) {
        // A null or empty url yields the image directory followed by the text null.
        return getImageDir() + getFileName(url);
    }

    /**
     * 存储根目录所在分区的可用字节数
     */
    public static long getAvailableSpace() {
        StatFs stat = new StatFs(getRootPath());
        return stat.getAvailableBytes();
    }

    public static long getAvailableSize() { return getAvailableSpace(); }

    public static long getAvailableBytes() { return getAvailableSpace(); }

    /**
     * 删除数据目录中遗留的响应文件
     */
    public static void cleanup() {
        // Only plain .xml files directly inside the data directory are deleted; subdirectories are
        // left alone.
        File[] files = new File(getResponseDir()).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".xml")) {
                file.delete();
            }
        }
    }
}
