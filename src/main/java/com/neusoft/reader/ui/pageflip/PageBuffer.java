/*
 * One page-sized RGB_565 bitmap owned by a PageBufferPool, filled white when made, with a tag and
 * dirty flag set by callers. If allocation fails, the error is printed and the bitmap stays null,
 * so getBitmap callers must check for null. recycle frees the bitmap and leaves the same null.
 */
package com.neusoft.reader.ui.pageflip;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class PageBuffer {

    final PageBufferPool pool;
    Bitmap bitmap;
    Object tag;
    boolean dirty;

    public PageBuffer(PageBufferPool pool) {
        this.pool = pool;
        dirty = false;
        try {
            bitmap = Bitmap.createBitmap(pool.width, pool.height, Bitmap.Config.RGB_565);
            Canvas tmpCanvas = new Canvas(bitmap);
            tmpCanvas.drawColor(0xffffffff);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
        bitmap = null;
        System.gc();
    }
}
