/*
 * Keeps regions whose soul is a BookDigestRegionSoul, tested by class rather than by name.
 */
package com.neusoft.html.view.region;

/**
 * Subclasses also pass. A null soul yields false.
 */
class BookDigestFilter implements TextRegion.Filter {
    public boolean accept(TextRegion region) {
        return (region.getSoul() instanceof BookDigestRegionSoul);
    }
}
