/*
 * Keeps two page bitmaps keyed by PageSlot, shared through a static instance. getInstance creates
 * that instance at 480 by 800 when none exists, and each constructor call replaces it. getBuffer
 * hands out the buffer tied to a slot, relabelling a buffer and reusing its bitmap when needed.
 * shiftSlots relabels all slots after a turn so bitmaps follow their pages. resize and release
 * recycle the bitmaps.
 */
package com.neusoft.reader.ui.pageflip;

public class PageBufferPool {

    private static PageBufferPool instance;
    private final int size = 2;
    private final PageBuffer[] buffers = new PageBuffer[size];
    private final PageSlot[] slots = new PageSlot[size];
    int width, height;

    public PageBufferPool(int width, int height) {
        this.width = width;
        this.height = height;
        if (instance != this) {
            instance = null;
        }
        instance = this;
    }

    public static PageBufferPool getInstance() {
        if (instance == null) {
            instance = new PageBufferPool(480, 800);
        }
        return instance;
    }

    /**
     * True until some buffer has been allocated, letting callers avoid triggering an allocation
     * through getBuffer.
     */
    public boolean isEmpty() {
        if (buffers != null) {
            try {
                for (int i = 0; i < size; i++) {
                    if (buffers[i] != null) {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }
        return true;
    }

    public void resize(int width, int height) {
        if (this.width == width && this.height == height)
            return;
        this.width = width;
        this.height = height;
        for (int i = 0; i < size; i++) {
            if (buffers[i] != null)
                buffers[i].recycle();
            buffers[i] = null;
            slots[i] = null;
        }
        System.gc();
    }

    public PageBuffer getBuffer(PageSlot key) {

        for (int i = 0; i < size; i++) {
            if (key == slots[i]) {
                return buffers[i];
            }
        }

        // No buffer holds this slot yet. The chosen buffer keeps its old bitmap, so its content
        // belongs to another page until redrawn. Example: with slots CUR and NEXT, a request for
        // PRE relabels the second buffer as PRE.
        int index = findSlot(key);

        slots[index] = key;
        if (buffers[index] == null) {
            buffers[index] = new PageBuffer(PageBufferPool.this);
        }
        return buffers[index];
    }

    private int findSlot(PageSlot key) {
        int index = 0;
        for (int i = 0; i < size; i++) {
            if (slots[i] == null) {
                index = i;
                return index;
            }
        }
        // With no empty slot, the first buffer not holding CUR_PAGE is taken, so the current page
        // is not evicted here.
        for (int i = 0; i < size; i++) {
            if (slots[i] != PageSlot.CUR_PAGE) {
                index = i;
                return index;
            }
        }
        throw new RuntimeException("That's impossible");
    }

    public void shiftSlots(boolean backwards) {
        for (int i = 0; i < size; i++) {
            if (slots[i] != null) {
                // true maps NEXT to CUR, CUR to PRE and PRE to null; false maps PRE to CUR, CUR to
                // NEXT and NEXT to null.
                slots[i] = backwards ? slots[i].next() : slots[i].previous();
            }
        }
    }

    public void clearBuffers() {
        for (int i = 0; i < size; i++) {
            PageBuffer buf = buffers[i];
            if (buf != null) {
                buf.setTag(null);
            }
        }
    }

    public void release() {
        if (buffers != null) {
            for (int i = 0; i < size; i++) {
                PageBuffer buf = buffers[i];
                if (buf != null)
                    buf.recycle();
                buffers[i] = null;
            }
        }
        if (instance == this)
            instance = null;
    }
}
