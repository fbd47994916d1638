/*
 * Callbacks from reader views and services to the reader activity; only clear, onPhoneRing and
 * onPhoneIdle must be implemented.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;

/**
 * Calls from the reader's views and services back into the reader activity (BookReader,
 * LocalBookReader). Each reader overrides the calls it handles; the others do nothing.
 */
public interface ReaderCallback {

    /** Releases the reader's resources. */
    void clear();

    /** An incoming call rang. */
    void onPhoneRing();

    /** The call ended. */
    void onPhoneIdle();

    default void onPageChanged() {
    }

    default void onChapterChanged() {
    }

    /** Hands the intent that picks a chapter (from the chapter list) to the reader. */
    default void setLaunchIntent(Intent intent) {
        // By default, setLaunchIntent only forwards to turnToChapterFromList, so a reader that
        // overrides just that method handles both calls.
        turnToChapterFromList(intent);
    }

    default void turnToChapterFromList(Intent intent) {
    }

    default void closeChapterList() {
    }

    default void onChapterListBack() {
    }
}
