/*
 * Supplies shelf covers. getCoverPath and getBitmap look up a cover image already saved under the
 * local storage path for its URL. getDefaultCover draws a fallback cover colored by content type,
 * with the book name wrapped on it. Generated bitmaps are cached per type and name behind soft
 * references, so the system can reclaim them under memory pressure; a cleared entry is simply
 * drawn again on the next call.
 */
package com.obletec.bplusc.bookshelf.cover;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.StoragePaths;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 封面缓存：网络图片在本地的文件，以及没有封面图时按内容类型和书名生成的默认封面。
 */
public class BookCoverCache {
    private static final int COVER_WIDTH = 90;
    private static final int COVER_HEIGHT = 120;

    private static Map defaultCovers = new HashMap();

    /**
     * @return 图片已下载到本地时返回其路径，否则返回null
     */
    public static String getCoverPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String path = StoragePaths.getLocalPath(url);
        // Only an existing file counts, so a URL whose image has not been saved yet returns null.
        return new File(path).exists() ? path : null;
    }

    /**
     * @return 本地已有的图片，没有时返回null
     */
    public static Bitmap getBitmap(String url) {
        String path = getCoverPath(url);
        // Decodes the file on every call with no caching, and a file that fails to decode also
        // yields null.
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /**
     * 默认封面：底色按内容类型区分，上面写书名
     */
    public static Drawable getDefaultCover(String type, String name) {
        // Both parts go into the key, so the same name under two types gets two covers.
        String key = type + "|" + name;
        SoftReference ref = (SoftReference) defaultCovers.get(key);
        Bitmap cover = ref == null ? null : (Bitmap) ref.get();
        if (cover == null) {
            cover = createCover(type, name);
            defaultCovers.put(key, new SoftReference(cover));
        }
        // A new drawable is made per call, but all drawables for one key share the cached bitmap.
        return new BitmapDrawable(DeviceInfo.getContext().getResources(), cover);
    }

    public static Drawable getCover(String type, String name) {
        return getDefaultCover(type, name);
    }

    private static Bitmap createCover(String type, String name) {
        float density = DeviceInfo.getContext().getResources().getDisplayMetrics().density;
        int width = (int) (COVER_WIDTH * density);
        int height = (int) (COVER_HEIGHT * density);
        // The cover is 90 by 120 dp, so at density 2 the bitmap is 180 by 240 pixels. RGB_565 has
        // no alpha channel.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(getCoverColor(type));

        if (!TextUtils.isEmpty(name)) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(14 * density);
            // 按封面宽度折行，最多画到封面底部
            float margin = 8 * density;
            // At density 2, the margin is 16, the usable width 148 and the text size 28. The first
            // baseline is at 60 with 39.2 between lines, so baselines 60 to 216.8 fit under 224
            // and at most five lines are drawn.
            float y = height / 4;
            int start = 0;
            while (start < name.length() && y < height - margin) {
                int count = paint.breakText(name, start, name.length(), true, width - 2 * margin, null);
                // Stops if not even one character fits; otherwise start would never advance and
                // the loop would not end.
                if (count <= 0) {
                    break;
                }
                canvas.drawText(name, start, start + count, margin, y, paint);
                start += count;
                y += paint.getTextSize() * 1.4f;
            }
        }
        return bitmap;
    }

    private static int getCoverColor(String type) {
        if ("2".equals(type) || "6".equals(type)) {
            return Color.rgb(0xd9, 0x82, 0x4b); // 漫画、图片
        } else if ("3".equals(type)) {
            return Color.rgb(0x5b, 0x8d, 0xc9); // 杂志
        } else if ("5".equals(type)) {
            return Color.rgb(0x7e, 0xa8, 0x5a); // 听书
        }
        // Types other than the ones listed share this default color.
        return Color.rgb(0x8c, 0x6d, 0x5a);
    }
}
