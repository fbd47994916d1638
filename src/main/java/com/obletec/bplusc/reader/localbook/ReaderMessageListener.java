/*
 * Callback through which opening a local book reports its progress, one integer state per change.
 */
package com.obletec.bplusc.reader.localbook;

/**
 * Told how the opening of a local book goes: 0 parsing started, 3 chapters being parsed, 4
 * chapters parsed, 1 the first page is ready, -1 the book cannot be opened.
 */
interface ReaderMessageListener {

    void onParseStateChanged(int state);
}
