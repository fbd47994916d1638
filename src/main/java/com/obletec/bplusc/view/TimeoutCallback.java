/*
 * Called by the reader LoadingDialog's handler after it dismisses on timeout.
 */
package com.obletec.bplusc.view;

public interface TimeoutCallback {
    public void onTimeout();
}
