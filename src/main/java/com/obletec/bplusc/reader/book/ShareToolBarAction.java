/*
 * The three actions a share toolbar button can trigger.
 */
package com.obletec.bplusc.reader.book;

public enum ShareToolBarAction {
    SHARE,
    NOTE,
    COPY
}
