/*
 * Notified with true when the panel is open and false when it is shut.
 */
package com.obletec.bplusc.reader;

/**
 * Told by BookContentLayout when its chapter panel has slid open or shut.
 */
public interface ContentSlideListener {

    void onSlideStateChanged(boolean open);
}
