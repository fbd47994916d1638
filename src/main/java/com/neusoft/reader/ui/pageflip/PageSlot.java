/*
 * Page positions around the current page. next() and previous() relabel a slot after a turn, and
 * return null for the slot that falls off the end.
 */
package com.neusoft.reader.ui.pageflip;

public enum PageSlot {
    PRE_PAGE, CUR_PAGE, NEXT_PAGE;

    public PageSlot previous() {
        switch (this) {
            case PRE_PAGE:
                return CUR_PAGE;
            case CUR_PAGE:
                return NEXT_PAGE;
            default:
                return null;
        }
    }

    public PageSlot next() {
        switch (this) {
            case CUR_PAGE:
                return PRE_PAGE;
            case NEXT_PAGE:
                return CUR_PAGE;
            default:
                return null;
        }
    }
}
