/*
 * Converts dip to pixels by multiplying by the screen density and adding 0.5 before truncating, so
 * 11 dip at density 1.5 gives 17.
 */
package com.obletec.bplusc.util;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class DisplayUtil {

    /**
     * dip转为像素，四舍五入
     */
    public static int dipToPixel(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }
}
