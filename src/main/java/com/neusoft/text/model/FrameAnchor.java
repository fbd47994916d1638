/*
 * A mutable float offset; setOffset can move the anchor after it is made, and nothing limits the
 * value's range or sign.
 */
package com.neusoft.text.model;

/**
 * Stands in for the Neusoft HTML layout engine: where a chapter starts inside the frame (file)
 * that holds it, as a character offset.
 */
public class FrameAnchor {

    private float offset;

    public FrameAnchor(float offset) {
        this.offset = offset;
    }

    public float getOffset() {
        return offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }
}
