/*
 * Stateless Soul that always reports the fixed name BookDigest, so a filter can match it by NAME
 * as well as by class.
 */
package com.neusoft.html.view.region;

/**
 * The soul of a book digest (a passage the reader marked) in the text.
 */
public class BookDigestRegionSoul implements Soul {
    public static final String NAME = "BookDigest";

    public String getName() {
        return NAME;
    }
}
