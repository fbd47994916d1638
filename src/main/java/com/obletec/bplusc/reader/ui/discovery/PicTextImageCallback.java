/*
 * Delivers an image that finishes loading later to its PicTextBlock, using the block's current
 * width and margin, and ignores a null bitmap.
 */
package com.obletec.bplusc.reader.ui.discovery;

import android.graphics.Bitmap;
import android.widget.ImageView;

class PicTextImageCallback implements ImageLoadListener {

    final PicTextBlock block;
    PicTextImageCallback(PicTextBlock blockRef) {
        this.block = blockRef;
    }

    @Override
    public void onImageLoaded(ImageView image, Bitmap bitmap) {
        if (bitmap != null) {
            block.setImageBitmap(image, bitmap, block.imageWidth, block.margin);
        }
    }
}
