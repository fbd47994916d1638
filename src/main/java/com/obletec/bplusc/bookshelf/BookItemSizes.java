/*
 * Lazily created singleton holding every shelf size in pixels, all derived once from the display
 * density and width when first requested and never recalculated. Grid sizes chain from item width
 * to cover to compact cover; list sizes chain from the icon widths. Getters only read these
 * values.
 */
package com.obletec.bplusc.bookshelf;

import android.util.DisplayMetrics;

import com.obletec.bplusc.util.DeviceInfo;

/**
 * 书架各项的尺寸（像素）。按屏幕宽度计算一次：宫格模式每行三本书，列表模式每行一本。
 */
public class BookItemSizes {
    private static BookItemSizes instance;

    private int padding;
    private int rowHorizontalMargin;
    private int itemWidth;
    private int itemHeight;
    private int coverWidth;
    private int coverHeight;
    private int coverTopMargin;
    private int compactCoverWidth;
    private int compactCoverHeight;
    private int compactCoverTopMargin;
    private int nameWidth;
    private int nameHeight;
    private int dividerBottomMargin;
    private int iconWidth;
    private int iconHeight;
    private int largeIconWidth;
    private int largeIconHeight;
    private int shadowWidth;
    private int shadowHeight;
    private int blockHeight;
    private int itemLeftOffset;
    private int monthlyLeftOffset;

    /**
     * Synchronized so two threads asking first cannot build two instances.
     */
    public static synchronized BookItemSizes getInstance() {
        if (instance == null) {
            instance = new BookItemSizes();
        }
        return instance;
    }

    /**
     * On a 1080-pixel-wide screen at density 3: padding 12, margin 48, itemWidth (1080-96)*2/7 =
     * 281, cover 257x342, compact cover 231x307 at top margin 47, item height 366. Integer
     * division truncates at each step.
     */
    private BookItemSizes() {
        DisplayMetrics dm = DeviceInfo.getContext().getResources().getDisplayMetrics();
        float density = dm.density;
        int screenWidth = dm.widthPixels;

        padding = (int) (4 * density);
        rowHorizontalMargin = (int) (16 * density);
        // 三列平分去掉左右边距后的宽度，留出列间距
        itemWidth = (screenWidth - 2 * rowHorizontalMargin) * 2 / 7;
        coverWidth = itemWidth - 2 * padding;
        coverHeight = coverWidth * 4 / 3;
        coverTopMargin = padding;
        // 紧凑封面（包月）比普通封面小一成，底边对齐
        compactCoverWidth = coverWidth * 9 / 10;
        compactCoverHeight = coverHeight * 9 / 10;
        // Shifting the compact cover down by the height difference puts both bottoms on the same
        // line.
        compactCoverTopMargin = coverTopMargin + coverHeight - compactCoverHeight;
        nameWidth = itemWidth;
        nameHeight = (int) (30 * density);
        // Excludes the name area; nameHeight is tracked separately and reused as
        // dividerBottomMargin.
        itemHeight = coverTopMargin + coverHeight + padding;
        dividerBottomMargin = nameHeight;

        // 列表模式
        iconWidth = (int) (48 * density);
        // Icons keep the same 3:4 ratio as grid covers; at density 3 the icon is 144x192 and the
        // large icon 168x224.
        iconHeight = iconWidth * 4 / 3;
        largeIconWidth = (int) (56 * density);
        largeIconHeight = largeIconWidth * 4 / 3;
        shadowWidth = largeIconWidth + padding;
        shadowHeight = largeIconHeight + padding;
        // The shadow adds one padding to the large icon and the block one padding above and below
        // it: 236+24 = 260 at density 3.
        blockHeight = shadowHeight + 2 * padding;

        itemLeftOffset = padding;
        // Centres the narrower compact cover within a normal cover slot: 12+(257-231)/2 = 25 at
        // density 3.
        monthlyLeftOffset = padding + (coverWidth - compactCoverWidth) / 2;
    }

    public int getPadding() {
        return padding;
    }

    public int getRowHorizontalMargin() {
        return rowHorizontalMargin;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public int getCoverWidth() {
        return coverWidth;
    }

    public int getCoverHeight() {
        return coverHeight;
    }

    public int getCoverTopMargin() {
        return coverTopMargin;
    }

    public int getCompactCoverWidth() {
        return compactCoverWidth;
    }

    public int getCompactCoverHeight() {
        return compactCoverHeight;
    }

    public int getCompactCoverTopMargin() {
        return compactCoverTopMargin;
    }

    public int getNameWidth() {
        return nameWidth;
    }

    public int getNameHeight() {
        return nameHeight;
    }

    public int getDividerBottomMargin() {
        return dividerBottomMargin;
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public int getIconHeight() {
        return iconHeight;
    }

    public int getLargeIconWidth() {
        return largeIconWidth;
    }

    public int getLargeIconHeight() {
        return largeIconHeight;
    }

    public int getShadowWidth() {
        return shadowWidth;
    }

    public int getShadowHeight() {
        return shadowHeight;
    }

    /** 列表模式下包月一行的高度 */
    public int getBlockHeight() {
        return blockHeight;
    }

    /** 宫格模式下首个封面相对于行的左偏移 */
    public int getItemLeftOffset() {
        return itemLeftOffset;
    }

    /** 宫格模式下包月（紧凑）封面相对于行的左偏移 */
    public int getMonthlyLeftOffset() {
        return monthlyLeftOffset;
    }
}
