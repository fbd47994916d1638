/*
 * Single cancel hook that LoadingDialog hands to its wrapped dialog as the load task.
 */
package com.obletec.bplusc.view;

public interface CancelCallback {
    public void cancel();
}
