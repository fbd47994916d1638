/*
 * Receives true on plug-in and false on unplug or audio becoming noisy.
 */
package com.obletec.bplusc.reader;

/**
 * Told by HeadSetPlugListenner when a headset is plugged in or pulled out.
 */
public interface HeadSetCallback {

    void onHeadSetPlugged(boolean plugged);
}
