/*
 * Singleton that shows book covers. It reads a cover from the local path StoragePaths gives for
 * the URL, or else queues one image download per URL. pendingViews maps each URL being downloaded
 * to the ImageViews waiting for it. requestImage adds to it, and onImageLoaded, called through
 * CoverResultHandler, removes the entry. Each ImageView is tagged with the URL it last asked for.
 * A finished download is drawn only on views whose tag still equals that URL, so a recycled view
 * shows only its latest cover.
 */
package com.obletec.bplusc.controls;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StoragePaths;
import com.obletec.bplusc.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 异步加载封面：图片已在本地时直接显示；否则交给图片下载队列，下载完成后显示到仍在等待该地址的ImageView上。
 */
public class AsyncCoverLoader {
    private static AsyncCoverLoader instance;

    /** 正在下载的地址及等待它的ImageView */
    private Map pendingViews = new HashMap();

    /**
     * Handler() binds to the Looper of the thread that creates the singleton, and download results
     * are handled there.
     */
    private Handler resultHandler = new CoverResultHandler(this);

    public static synchronized AsyncCoverLoader getInstance() {
        if (instance == null) {
            instance = new AsyncCoverLoader();
        }
        return instance;
    }

    private AsyncCoverLoader() {
    }

    /**
     * @return 封面已从本地显示时返回true；地址为空或图片尚需下载时返回false，由调用者先显示默认封面
     */
    public boolean loadCover(String url, ImageView imageView, int width, int height) {
        if (StringUtil.isEmpty(url) || imageView == null) {
            return false;
        }
        // 复用的ImageView不再等待之前的地址
        imageView.setTag(url);

        String path = StoragePaths.getLocalPath(url);
        if (new File(path).exists()) {
            Bitmap bitmap = decode(path, width, height);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return true;
            }
        }
        requestImage(url, imageView);
        return false;
    }

    public boolean load(String url, ImageView imageView, int width, int height) {
        return loadCover(url, imageView, width, height);
    }

    private void requestImage(String url, ImageView imageView) {
        // Only the first request for a URL starts a DownloadTask; later requests just join its
        // waiting list.
        List views = (List) pendingViews.get(url);
        if (views == null) {
            views = new ArrayList();
            pendingViews.put(url, views);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            new DownloadTask(DeviceInfo.getContext(), resultHandler, DownloadAction.DOWNLOAD_IMAGE_HTTP)
                    .sendRequest(bundle);
        }
        // A view that asks twice for the same URL is stored only once.
        if (!views.contains(imageView)) {
            views.add(imageView);
        }
    }

    /**
     * 图片下载结束：成功时显示到仍以该地址为标记的ImageView上
     */
    final void onImageLoaded(Message msg) {
        Bundle data = msg.getData();
        String url = data.getString("image_uri");
        String path = data.getString("image_path");
        if (url == null) {
            return;
        }
        // The entry is removed whatever the outcome, so a later request for this URL starts a
        // fresh download.
        List views = (List) pendingViews.remove(url);
        if (views == null || msg.arg2 != 0 || path == null) {
            Logger.debug("AsyncCoverLoader", "cover not loaded: " + url);
            return;
        }
        for (int i = 0; i < views.size(); i++) {
            ImageView view = (ImageView) views.get(i);
            if (url.equals(view.getTag())) {
                // Decoded at the view's current size; a view not yet laid out reports 0 and gets
                // the full image.
                Bitmap bitmap = decode(path, view.getWidth(), view.getHeight());
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * 按目标大小缩小解码，大小未知时按原图解码
     */
    private Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The sample size doubles while the image would still be at least the target size on both
        // sides. For an 800x1200 image and a 200x300 target it goes 1, 2, 4 and stops before 8,
        // decoding at 200x300.
        int sampleSize = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sampleSize * 2) >= width
                    && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            Logger.error("AsyncCoverLoader", "decode OutOfMemoryError " + path);
            return null;
        }
    }
}
