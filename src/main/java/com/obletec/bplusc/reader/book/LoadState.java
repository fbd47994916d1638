/*
 * States of the online reader's load cycle, shown in declaration order.
 */
package com.obletec.bplusc.reader.book;

/**
 * Loading state of the online reader: nothing requested yet, idle on a shown page, waiting for
 * chapter data, or stopped.
 */
enum LoadState {
    EInit,
    EIdle,
    EWaitingData,
    EStop
}
