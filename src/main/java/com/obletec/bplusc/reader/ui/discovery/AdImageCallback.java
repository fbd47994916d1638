/*
 * Connects BlockHelper's download callback to AdBannerBlock: a decoded bitmap is drawn at the
 * block's imageWidth with zero margin, and a failed load leaves the image as it was.
 */
package com.obletec.bplusc.reader.ui.discovery;

import android.graphics.Bitmap;
import android.widget.ImageView;

class AdImageCallback implements ImageLoadListener {
    final AdBannerBlock block;

    AdImageCallback(AdBannerBlock blockRef) {
        this.block = blockRef;
    }

    @Override
    public void onImageLoaded(ImageView image, Bitmap bitmap) {
        if (bitmap != null) {
            block.setImageBitmap(image, bitmap, block.imageWidth, 0);
        }
    }
}
