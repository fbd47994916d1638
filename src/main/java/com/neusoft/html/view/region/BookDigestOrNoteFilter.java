/*
 * Keeps regions whose soul is a book digest or a foot note, tested by class; every other soul kind
 * is rejected, even one that reports the same name.
 */
package com.neusoft.html.view.region;

/**
 * Accepts book digests and foot notes. A null soul yields false.
 */
class BookDigestOrNoteFilter implements TextRegion.Filter {
    public boolean accept(TextRegion region) {
        return (region.getSoul() instanceof BookDigestRegionSoul)
                || (region.getSoul() instanceof FootNoteRegionSoul);
    }
}
