/*
 * loadImage checks a static url-to-bitmap map first. On a miss it queues an HTTP task whose
 * ImageHandler decodes the returned bytes on the main thread, caches a successful result and then
 * calls the listener.
 */
package com.obletec.bplusc.reader.ui.discovery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.netlib.http.request.HttpRequestQueue;
import com.netlib.http.request.HttpRequestTask;

import java.util.HashMap;

/**
 * 发现页图片加载：已下载过的图片直接返回，否则在请求队列中下载，完成后在界面线程回调监听
 */
public class BlockHelper {

    /** 图片地址到已解码的图片 */
    private static HashMap images = new HashMap();

    /**
     * @return 已缓存的图片；没有时返回null，并开始下载，下载完成后回调listener
     */
    public Bitmap loadImage(ImageView image, String url, ImageLoadListener listener) {
        // The map is static, so a picture downloaded for one block serves every block and
        // BlockHelper that uses the same url.
        Bitmap bitmap = (Bitmap) images.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        // The caller gets null now and the image later through the listener; ImageHandler expects
        // msg.obj to carry the downloaded bytes.
        HttpRequestQueue.getInstance().add(new HttpRequestTask(0, url, new ImageHandler(image, url, listener)));
        return null;
    }

    /**
     * 解码下载的图片，存入缓存并回调
     */
    static class ImageHandler extends Handler {
        final ImageView image;
        final String url;
        final ImageLoadListener listener;

        ImageHandler(ImageView image, String url, ImageLoadListener listener) {
            // Bound to the main looper, so handleMessage runs on the UI thread whichever thread
            // delivers the message, and the listener may touch views.
            super(Looper.getMainLooper());
            this.image = image;
            this.url = url;
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Bitmap bitmap = null;
            byte[] data = (byte[]) msg.obj;
            if (data != null) {
                // decodeByteArray returns null for bytes it cannot decode.
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            if (bitmap != null) {
                // Only decoded bitmaps are cached, so a failed url is downloaded again on the next
                // loadImage.
                images.put(url, bitmap);
            }
            if (listener != null) {
                // The listener is called even when bitmap is null, so it learns of failures too.
                listener.onImageLoaded(image, bitmap);
            }
        }
    }
}
