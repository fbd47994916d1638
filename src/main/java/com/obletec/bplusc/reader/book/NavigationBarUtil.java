/*
 * Reads the platform dimension resource for the navigation bar height.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.content.res.Resources;

/**
 * Height of the system navigation bar.
 */
public class NavigationBarUtil {

    /** The navigation bar height in pixels, or 0 when the system defines none. */
    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when the resource does not exist, which leads to the 0 result.
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
