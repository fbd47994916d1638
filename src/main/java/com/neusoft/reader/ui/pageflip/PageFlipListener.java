/*
 * Callbacks through which a PageAnimation asks for redraws and flip permission, and reports taps
 * and flip events.
 */
package com.neusoft.reader.ui.pageflip;

public interface PageFlipListener {
    void requestRedraw();

    boolean canFlipTo(PageSlot target);

    void onTap(int x, int y);

    void onFlipDone(PageSlot target, boolean cancel);

    void onFlipProgress(PageSlot target, int duration);

    void onFlipStart(PageSlot direction, int duration);
}
