package com.neusoft.reader.ui.pageflip;

/**
 * Callbacks from PageFlipWidget to the reader that owns it. The reader fills the page buffers
 * and decides whether a flip may start.
 */
public interface PageListener {
    /**
     * Called before a flip to target starts. Returns false to refuse the flip.
     */
    boolean onFlipStart(PageSlot target, AnimationType type);

    /**
     * Called when a drag or tap flip has ended; cancelled is true when the page rolled back.
     */
    void onFlipFinished(PageSlot target, boolean cancelled, AnimationType type);

    /**
     * Called when an auto flip (startFlip) has ended.
     */
    void onFlipCompleted(PageSlot target, int mode);

    /**
     * Called when an auto flip (startFlip) starts, with the mode passed to it.
     */
    void onFlipStateChanged(PageSlot target, int mode);
}
