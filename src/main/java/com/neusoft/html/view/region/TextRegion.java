/*
 * Pairs a soul with the rectangles it covers on the page, and supplies shared filters for picking
 * regions by soul kind. A static registry maps each supported soul's NAME constant to its class
 * for SupportedSoulFilter. hit and distance measure a touch point against the nearest rectangle.
 */
package com.neusoft.html.view.region;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class TextRegion {
    /**
     * Filled by the static block below. This declaration must stay above that block, because
     * static initializers run in source order and the map would otherwise still be null there.
     */
    static Map SUPPORTED_SOULS = new HashMap();

    public static Filter AnyRegionFilter = new AnyFilter();

    /**
     * A Filter to filter region that is one of supported kind.
     */
    public static Filter SupportedRegionFilter = new SupportedSoulFilter();

    /**
     * A Filter to filter only reference region
     */
    public static Filter BookNoteRegionFilter = new FootNoteSoulFilter();

    public static Filter BookDigestRegionFilter = new BookDigestFilter();

    public static Filter BookDigestOrNoteRegionFilter = new BookDigestOrNoteFilter();

    private Soul mySoul;

    private Rectangle mRects[];

    public TextRegion(Soul soul) {
        mySoul = soul;
    }

    public TextRegion(Soul soul, Rectangle[] rects) {
        mySoul = soul;
        mRects = rects;
    }

    public Soul getSoul() {
        return mySoul;
    }

    static {
        addSupportedSoul(FootNoteRegionSoul.class);
        addSupportedSoul(BookDigestRegionSoul.class);
    }

    /**
     * Reads the public static NAME field by reflection. A missing field or a failed read is
     * printed and skipped, and a null name is not registered.
     */
    private static void addSupportedSoul(Class clazz){
        try {
            Field field = clazz.getField("NAME");
            String name = (String) field.get(null);
            if (name != null) {
                SUPPORTED_SOULS.put(name, clazz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks whether (x, y) lies within radius of one of the TextRegion rectangles.
     */
    public boolean hit(int x, int y, int radius) {
        if (mRects != null) {
            float minRec = Integer.MAX_VALUE;
            float minPoint;
            for (Rectangle r : mRects) {
                // Per-axis gap from the point to the rectangle, zero when the point lies within
                // that span; the larger gap is the distance. Example: left 10, right 20 and x 25
                // with y inside give dx 5, dy 0 and distance 5, and radius 5 hits because 5 < 6.
                float dx = r.left > x ?(r.left - x) : (r.right < x ? x - r.right: 0);
                float dy = r.top > y ?(r.top - y) : (r.bottom < y ? y - r.bottom: 0);
                minPoint = Math.max(dx, dy);
                minRec = Math.min(minRec, minPoint);
                if(minRec < radius + 1){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the smallest distance from (x, y) to the TextRegion rectangles.
     */
    public float distance(int x, int y, int radius) {
        float minRec = Integer.MAX_VALUE;
        if (mRects != null) {
            for (Rectangle r : mRects) {
                float dx = r.left > x ?(r.left - x) : (r.right < x ? x - r.right: 0);
                float dy = r.top > y ?(r.top - y) : (r.bottom < y ? y - r.bottom: 0);
                float minPoint = Math.max(dx, dy);
                minRec = Math.min(minRec, minPoint);
                // Zero means the point is inside a rectangle, so scanning stops; with no
                // rectangles the result stays Integer.MAX_VALUE.
                if(minRec == 0){
                    return minRec;
                }
            }
        }
        return minRec;
    }


    public Rectangle[] getRects() {
        return mRects;
    }

    /**
     * A region filter interface represents a filtering method accepts one supported kind of TextRegion.
     *
     */
    public static interface Filter {
        public boolean accept(TextRegion region);
    }
}
