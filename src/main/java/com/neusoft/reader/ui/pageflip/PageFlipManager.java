/*
 * Lazily creates one shared instance on the first getInstance call; reset hands off to
 * PageBufferPool's clearBuffers, so the pages are drawn anew after the reader replaces what it
 * shows.
 */
package com.neusoft.reader.ui.pageflip;

/**
 * Resets the page flip state when the reader replaces the pages it shows.
 */
public class PageFlipManager {

    private static PageFlipManager instance;

    public static PageFlipManager getInstance() {
        if (instance == null) {
            instance = new PageFlipManager();
        }
        return instance;
    }

    /**
     * Clears the page tags held by the buffers, so every slot is drawn again before it is shown.
     */
    public void reset() {
        PageBufferPool.getInstance().clearBuffers();
    }
}
