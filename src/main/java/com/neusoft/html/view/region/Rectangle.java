/*
 * Mutable box of four float edges; nothing keeps left at most right or top at most bottom.
 */
package com.neusoft.html.view.region;

/**
 * One screen rectangle covered by a TextRegion.
 */
public class Rectangle {
    public float left;
    public float top;
    public float right;
    public float bottom;
}
