/*
 * Hook that LoadingDialog.dismiss2 runs after dismissing and then clears, so it fires once.
 */
package com.obletec.bplusc.view;

public interface DismissCallback {
    public void onDismiss();
}
