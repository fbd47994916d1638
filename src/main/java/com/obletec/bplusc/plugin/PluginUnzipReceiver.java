/*
 * Handles the download-finished broadcast for a plugin package. It reads the zip and target paths
 * from the extras, then unzips on a new thread so the receiver returns at once. It reports the
 * result in one completion broadcast carrying the plugin id.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 插件包下载完成的广播(DownloadTask发出，ZIP_PATH、UNZIP_PATH、PLUGIN_ID_TAG)：在后台线程把zip包解压到UNZIP_PATH
 * (没有时解压到zip包所在目录)，完成后发出PLUGIN_UNZIP_COMPLETED广播，PLUGIN_ID_TAG为插件id，PLUGIN_IS_SUCCESS为"true"或"false"。
 */
public class PluginUnzipReceiver extends BroadcastReceiver {

    private static final String TAG = "PluginUnzipReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context and the extras are captured before the thread starts, because
        // the thread outlives this onReceive call.
        final Context appContext = context.getApplicationContext();
        final String zipPath = intent.getStringExtra("ZIP_PATH");
        final String unzipPath = intent.getStringExtra("UNZIP_PATH");
        final String pluginId = intent.getStringExtra("PLUGIN_ID_TAG");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A missing ZIP_PATH is reported as failure without any extraction.
                boolean success = zipPath != null
                        && unzip(zipPath, unzipPath != null ? unzipPath : new File(zipPath).getParent());
                Intent done = new Intent("PLUGIN_UNZIP_COMPLETEDcom.solraren.client");
                done.putExtra("PLUGIN_ID_TAG", pluginId);
                done.putExtra("PLUGIN_IS_SUCCESS", String.valueOf(success));
                appContext.sendBroadcast(done);
            }
        }).start();
    }

    /**
     * 解压zip包中的全部文件，目录结构不变
     */
    static boolean unzip(String zipPath, String targetPath) {
        // Extracts entries in zip order. Any IOException stops the run and returns false, and
        // files already written stay on disk. The zip is closed in every case.
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            File target = new File(targetPath);
            for (Enumeration entries = zip.entries(); entries.hasMoreElements();) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                File file = new File(target, entry.getName());
                // 不解压到目标目录之外
                if (!file.getCanonicalPath().startsWith(target.getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Creates the parent directories, because a zip may list a file before its
                // directory entry or have no directory entry at all.
                file.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1;) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
            }
            return true;
        } catch (IOException e) {
            Logger.error(TAG, "unzip " + zipPath + " failed", e);
            return false;
        } finally {
            try {
                if (zip != null) {
                    zip.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
