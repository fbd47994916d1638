/*
 * Holds a coin bitmap with its position and owning view, and treats two sprites as equal when
 * their boxes overlap.
 */
package com.obletec.bplusc.view;

import android.graphics.Bitmap;

public class BitmapSprite{
    Bitmap bitmap;
    int x;
    int y;

    public BitmapSprite(FloatingCoinView view) {
        owner = view;
    }

    final FloatingCoinView owner;

    @Override
    public boolean equals(Object object) {
        boolean result = false;

        // Overlap uses only this sprite's bitmap size, so that bitmap must be non-null. With width
        // 40, x 10 against x 45 differs by 35, so the two sprites count as overlapping.
        if (object != null && object instanceof BitmapSprite) {
            BitmapSprite obj = (BitmapSprite) object;
            // 说明：obj表示已经存在的图片块，只要当前的图片块与obj在X轴和 Y轴的距离差小于其图片的宽和高就表示这两个图片块有交
            // 叉。
            if (Math.abs(obj.x - this.x) < bitmap.getWidth() && Math.abs(obj.y - this.y) < bitmap.getHeight()) {
                result = true;
            }
        }

        return result;
    }
}
