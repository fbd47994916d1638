/*
 * Static helpers that pick a screen dimension by orientation and set a view's background across
 * API levels.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

public class ViewUtils {

    public static int getScreenSize(Context context) {
        int screenSize = 0;

        // Returns the screen height in landscape and the width in portrait, both from
        // application-context metrics. Any other orientation yields 0.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DisplayMetrics dm = new DisplayMetrics();
            dm = context.getApplicationContext().getResources().getDisplayMetrics();
            screenSize = dm.heightPixels;
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            DisplayMetrics dm = new DisplayMetrics();
            dm = context.getApplicationContext().getResources().getDisplayMetrics();
            screenSize = dm.widthPixels;
        }
        return screenSize;
    }
    public static void setBackgroundCompat(View view, Drawable drawable) {
        int sdk_version = Build.VERSION.SDK_INT;
        // setBackground exists only from API 16, Jelly Bean, so older devices fall back to
        // setBackgroundDrawable.
        if (sdk_version < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

}
