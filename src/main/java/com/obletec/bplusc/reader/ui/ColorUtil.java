/*
 * Static access to app resources: colors and drawables by ID, plus a themed seek bar drawable
 * built in code. init stores the application context, and without it every lookup falls back to
 * ContextUtil's context.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

import com.obletec.bplusc.util.ContextUtil;
import com.solraren.client.R;

/**
 * 从应用资源中取颜色和图片
 */
public class ColorUtil {

    private static Context context;

    public static void init(Context ctx) {
        // Keeping the application context avoids holding on to an activity that is passed in.
        context = ctx.getApplicationContext();
    }

    private static Resources getResources() {
        return (context != null ? context : ContextUtil.getContext()).getResources();
    }

    public static int getColor(int resId) {
        return getResources().getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return getResources().getDrawable(resId);
    }

    /**
     * 阅读主题对应颜色的进度条图片：底色加按进度裁剪的主题色
     */
    public static Drawable getSeekbarProgressDrawable(int themeId) {
        Resources res = getResources();
        TypedArray colors = res.obtainTypedArray(R.array.seekbar_progress_colors);
        // Example: with 4 colors in the array, themeId 6 uses entry 0.
        int color = colors.getColor(themeId < colors.length() ? themeId : 0, 0);
        // Recycled right after the read, so the TypedArray must not be used afterwards.
        colors.recycle();
        Drawable background = new ColorDrawable(res.getColor(R.color.seekbar_background));
        Drawable progress = new ClipDrawable(new ColorDrawable(color), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        LayerDrawable drawable = new LayerDrawable(new Drawable[] { background, progress });
        // These IDs let ProgressBar find the background and the clip layer, which it scales by
        // level to show progress.
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }
}
