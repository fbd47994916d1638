/*
 * Chooses where the online reader gets chapter data.
 */
package com.obletec.bplusc.reader.book;

/**
 * Where the online reader takes chapters from: the content server, or a downloaded fascicle.
 */
enum LoadType {
    ONLINE,
    LOCAL_FASCICLE
}
