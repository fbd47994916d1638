/*
 * Groups attribute resource IDs from R.attr into four public static int arrays. Each ID's array
 * index is its position in the declared list.
 */
package com.solraren.client;

public final class StyleableIds {

    public static final int[] attrIdsSingle = { R.attr.mytest, };

    /**
     * Twelve entries in suffix order, so index 0 holds mytestcolor1 and index 11 holds
     * mytestcolor12.
     */
    public static final int[] attrIdsPrimary = { R.attr.mytestcolor1,
            R.attr.mytestcolor2, R.attr.mytestcolor3, R.attr.mytestcolor4,
            R.attr.mytestcolor5, R.attr.mytestcolor6, R.attr.mytestcolor7,
            R.attr.mytestcolor8, R.attr.mytestcolor9, R.attr.mytestcolor10,
            R.attr.mytestcolor11, R.attr.mytestcolor12 };

    /**
     * Eight entries: the four mytestint IDs sit at indexes 0 to 3, and the four mytestdimen IDs at
     * indexes 4 to 7.
     */
    public static final int[] attrIdsSecondary = { R.attr.mytestint1,
            R.attr.mytestint2, R.attr.mytestint3, R.attr.mytestint4,
            R.attr.mytestdimen1, R.attr.mytestdimen2, R.attr.mytestdimen3,
            R.attr.mytestdimen4 };

    public static final int[] attrIdsTertiary = { R.attr.mytestdrawable1,
            R.attr.mytestdrawable2, R.attr.mytestdrawable3 };

}
