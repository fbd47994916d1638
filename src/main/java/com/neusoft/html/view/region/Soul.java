/*
 * A single method gives every region kind a name that filters can compare with each kind's NAME.
 */
package com.neusoft.html.view.region;

/**
 * What a TextRegion stands for on the page (a foot note, a book digest). TextRegion filters
 * tell the kinds apart by class or by name.
 */
public interface Soul {
    String getName();
}
