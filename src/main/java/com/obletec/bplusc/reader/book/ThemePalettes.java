/*
 * Static lookup tables for reading themes. Every array has six entries and is read with the same
 * theme index, so a valid index is 0 to 5 and a new theme needs an entry in each array.
 */
package com.obletec.bplusc.reader.book;

import com.solraren.client.R;

/**
 * 阅读主题资源表，每个数组按主题下标取值
 */
public class ThemePalettes {
    /**
     * 0 is not a valid Android resource id, so only indexes 2 and 3 name a drawable, here and in
     * the frameless table.
     */
    public static Integer[] themeBackgroundIds = {
            0,
            0,
            R.drawable.cmcc_reader_bg3,
            R.drawable.cmcc_reader_bg5,
            0,
            0 };

    /**
     * 无边框主题背景图
     */
    public static Integer[] themeBackgroundNoFrameIds = {
            0,
            0,
            R.drawable.cmcc_reader_bg3_noframe,
            R.drawable.cmcc_reader_bg5_noframe,
            0,
            0 };

    /**
     * The arrays are public, static and not final, so a write through any reference changes the
     * values for every user of this class.
     */
    public static Integer[] pageBackgroundColors = {
            -528410,
            -11905702,
            -2108731,
            -7194,
            -16251904, -14935012 };

    /**
     * textColors, highlightColors and linkColors share their first four values; highlightColors
     * and linkColors are identical throughout.
     */
    public static Integer[] textColors = {
            -12960454,
            -7039332,
            -10599634,
            -10796221,
            -11385798, -7105645 };

    public static Integer[] menuBackgroundColors = {
            -5201003,
            -8683132,
            -6846854, -1987406,
            -11318716, -8421505 };

    public static Integer[] buttonColors = {
            -1909290,
            -10195856,
            -3754329,
            -602156,
            -14542575,
            -10074524 };

    public static Integer[] shadowColors = {
            -5142147,
            -8416098,
            -10209231,
            -3514774,
            -10205132, -8156541 };

    public static Integer[] highlightColors = {
            -12960454,
            -7039332,
            -10599634,
            -10796221,
            -11451335, -7763575 };

    /**
     * progressColors and accentColors hold identical values.
     */
    public static Integer[] progressColors = {
            -15548478,
            -8016964,
            -5538994, -30825,
            -10205132, -15548478 };

    public static Integer[] toolbarColors = {
            -7367281,
            -7760743,
            -6977668,
            -7373443,
            -10791342, -11774891 };

    public static Integer[] borderColors = {
            -5328210,
            -10063756,
            -5464686, -5992047,
            -12633289, -10263709 };

    public static Integer[] linkColors = {
            -12960454,
            -7039332,
            -10599634,
            -10796221, -11451335,
            -7763575 };

    /**
     * Indexes 4 and 5 hold the same value.
     */
    public static Integer[] selectionColors = {
            -1909290,
            -12300718,
            -3030088,
            -602156,
            -14542575,
            -14542575 };

    public static Integer[] accentColors = {
            -15548478,
            -8016964,
            -5538994, -30825,
            -10205132, -15548478 };
}
