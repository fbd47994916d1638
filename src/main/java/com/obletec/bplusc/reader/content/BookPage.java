/*
 * Page that holds no laid-out entry, only a cover image path, so the parent's text-based methods
 * give 0 or false. Drawing and resource checks go to the image instead. The bitmap is decoded on
 * the first draw and freed by recycle.
 */
package com.obletec.bplusc.reader.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * 封面页：整页显示书的封面图片，不含正文。
 */
public class BookPage extends BookNoteContent {

    /** 封面图片的本地路径 */
    private final String imagePath;

    private Bitmap cover;

    public BookPage(String imagePath, String chapterId) {
        super(null, chapterId, null);
        this.imagePath = imagePath;
    }

    @Override
    public boolean containsResource(String localPath) {
        return imagePath != null && imagePath.equals(localPath);
    }

    /** Draws the cover scaled to fit the canvas, centred; nothing while the image is missing. */
    @Override
    public void draw(Canvas canvas) {
        if (cover == null && imagePath != null) {
            cover = BitmapFactory.decodeFile(imagePath);
        }
        if (cover == null) {
            return;
        }
        // The image is fitted inside the canvas with its aspect ratio kept, then centred. Example:
        // a 600×800 cover on a 1080×1920 canvas scales by 1.8 to 1080×1440 and is placed 240 px
        // from the top.
        float scale = Math.min((float) canvas.getWidth() / cover.getWidth(),
                (float) canvas.getHeight() / cover.getHeight());
        int width = (int) (cover.getWidth() * scale);
        int height = (int) (cover.getHeight() * scale);
        int left = (canvas.getWidth() - width) / 2;
        int top = (canvas.getHeight() - height) / 2;
        canvas.drawBitmap(cover, null, new Rect(left, top, left + width, top + height), null);
    }

    /** Frees the decoded cover; the next draw decodes it again. */
    @Override
    public void recycle() {
        if (cover != null && !cover.isRecycled()) {
            cover.recycle();
        }
        cover = null;
    }

    @Override
    public void release() {
        // The bitmap is freed first, then the parent's selection state is cleared.
        recycle();
        super.release();
    }
}
