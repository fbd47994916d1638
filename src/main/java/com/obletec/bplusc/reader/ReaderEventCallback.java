/*
 * Implementers choose the thread: locSubThread runs on the caller's thread and locMainThread on
 * the main thread.
 */
package com.obletec.bplusc.reader;

/**
 * Reader events passed to the reader activity, either on the caller's thread (locSubThread) or on
 * the main thread (locMainThread).
 */
public interface ReaderEventCallback {

    void locSubThread(ChapterLoadResult type);

    void locMainThread(ChapterLoadResult type);
}
