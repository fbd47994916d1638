/*
 * Offers path checks, whole-file reading, recursive deletion and creation of the app's working
 * directories. readFile and deleteDir report failure through their return value instead of
 * throwing IOException. prepare builds every directory that StoragePaths and Logger name, so later
 * writes find them in place.
 */
package com.obletec.bplusc.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 预置图片的备份目录
     */
    private static final String BACKUP_IMAGE_DIR = "/data/data/com.solraren.client/bak_image/";

    public static boolean exists(String path) {
        // A null path counts as missing instead of throwing.
        return path != null && new File(path).exists();
    }

    /**
     * 备份目录中是否有该图片
     */
    public static boolean hasBackupImage(String fileName) {
        return exists(BACKUP_IMAGE_DIR + fileName);
    }

    /**
     * 读出文件的全部文本（UTF-8），读不到时返回null
     */
    public static String readFile(String path) {
        FileInputStream in = null;
        try {
            File file = new File(path);
            in = new FileInputStream(file);
            // The buffer is sized from the length at open time; if the file shrinks, the loop
            // stops at end of stream and only the bytes actually read are decoded.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, "UTF-8");
        } catch (IOException e) {
            Logger.error("FileUtils", "readFile " + path + " : " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 删除目录及其中全部文件，也可删除单个文件
     */
    public static boolean deleteDir(String path) {
        return deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        // listFiles returns null for a plain file, so the same method deletes a single file;
        // children go first because a non-empty directory cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // Only this file's result is returned; a failed child is not reported, though it makes
        // this delete fail.
        return file.delete();
    }

    /**
     * 建立应用使用的目录
     */
    public static void prepare() {
        new File(StoragePaths.getImageDir()).mkdirs();
        new File(StoragePaths.getApkPath()).mkdirs();
        new File(StoragePaths.getDataDir()).mkdirs();
        // The config prefix ends with a slash, so mkdirs creates its books directory.
        new File(StoragePaths.getApkConfigPrefix()).mkdirs();
        new File(Logger.logPath).mkdirs();
    }
}
