/*
 * Filter that lets every region through; it never looks at the region, so even a region with a
 * null soul passes.
 */
package com.neusoft.html.view.region;

/**
 * Accepts every region.
 */
class AnyFilter implements TextRegion.Filter {
    public boolean accept(TextRegion region) {
        return true;
    }
}
