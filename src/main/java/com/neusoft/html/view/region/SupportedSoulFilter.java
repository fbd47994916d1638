/*
 * Accepts a region whose soul's name is a key in TextRegion.SUPPORTED_SOULS.
 */
package com.neusoft.html.view.region;

class SupportedSoulFilter implements TextRegion.Filter {
    public boolean accept(TextRegion region) {
        return TextRegion.SUPPORTED_SOULS.containsKey(region.getSoul().getName());
    }
}
