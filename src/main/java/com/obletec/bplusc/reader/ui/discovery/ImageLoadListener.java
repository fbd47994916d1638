/*
 * Implemented by GridBlock and AdImageCallback, and called on the main thread by BlockHelper's
 * ImageHandler.
 */
package com.obletec.bplusc.reader.ui.discovery;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * BlockHelper.loadImage下载图片完成的回调，bitmap在下载或解码失败时为null
 */
interface ImageLoadListener {

    void onImageLoaded(ImageView image, Bitmap bitmap);
}
