/*
 * Three callbacks; onPageChanged receives the new index first, then the old one.
 */
package com.obletec.bplusc.reader.widget;

/**
 * Listener of a paged list: next page, previous page and the page shown changing.
 */
public interface PageSwitchListener {

    void onNextPage();

    void onPreviousPage();

    void onPageChanged(int newIndex, int oldIndex);
}
