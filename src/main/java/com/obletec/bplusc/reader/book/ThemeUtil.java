/*
 * Range check for reader theme numbers.
 */
package com.obletec.bplusc.reader.book;

/**
 * Reader themes: 0 white, 1 green, 2 sheepskin, 3 pink, 4 dark, 5 night.
 */
public class ThemeUtil {

    public static final int THEME_COUNT = 6;

    /**
     * True only for 0 through THEME_COUNT - 1, so -1 and 6 are rejected.
     */
    public static boolean isValidTheme(int theme) {
        return theme >= 0 && theme < THEME_COUNT;
    }
}
