/*
 * Stateless Soul whose getName always returns NAME, so foot notes can be matched by name or by
 * class.
 */
package com.neusoft.html.view.region;

/**
 * The soul of a foot note reference in the text.
 */
public class FootNoteRegionSoul implements Soul {
    public static final String NAME = "FootNote";

    public String getName() {
        return NAME;
    }
}
