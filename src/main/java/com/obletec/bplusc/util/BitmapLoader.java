/*
 * Decodes images from resources or files with one set of BitmapFactory options built from the
 * caller's sample size and memory flags. Resource decoding uses ContextUtil's application context,
 * so that context must be set first. The remaining methods are aliases of the two loadBitmap
 * forms.
 */
package com.obletec.bplusc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按采样率解码图片，低分辨率设备用较大的采样率以节省内存
 */
public class BitmapLoader {

    private static BitmapFactory.Options buildOptions(int sampleSize, boolean purgeable,
            boolean inputShareable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 keeps every second pixel in each direction, so a 1000x800 image
        // becomes 500x400 and uses a quarter of the memory.
        options.inSampleSize = sampleSize;
        // These two flags let the system free the pixel memory and decode again later, keeping a
        // reference to the input instead of copying it.
        options.inPurgeable = purgeable;
        options.inInputShareable = inputShareable;
        return options;
    }

    /**
     * 解码应用资源中的图片
     */
    public static Bitmap loadBitmap(int resId, int sampleSize, boolean purgeable,
            boolean inputShareable) {
        return BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), resId,
                buildOptions(sampleSize, purgeable, inputShareable));
    }

    /**
     * 解码图片文件
     */
    public static Bitmap loadBitmap(String path, int sampleSize, boolean purgeable,
            boolean inputShareable) {
        return BitmapFactory.decodeFile(path, buildOptions(sampleSize, purgeable, inputShareable));
    }

    public static Bitmap decode(int resId, int sampleSize, boolean purgeable, boolean inputShareable) {
        return loadBitmap(resId, sampleSize, purgeable, inputShareable);
    }

    public static Bitmap decodeResource(int resId, int sampleSize, boolean purgeable, boolean inputShareable) {
        return loadBitmap(resId, sampleSize, purgeable, inputShareable);
    }

    public static Bitmap loadResource(int resId, int sampleSize, boolean purgeable, boolean inputShareable) {
        return loadBitmap(resId, sampleSize, purgeable, inputShareable);
    }

    public static Bitmap loadScaled(String path, int sampleSize, boolean purgeable, boolean inputShareable) {
        return loadBitmap(path, sampleSize, purgeable, inputShareable);
    }
}
