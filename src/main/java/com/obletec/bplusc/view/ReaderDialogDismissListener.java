/*
 * Back-key listener from the reader LoadingDialog constructor. Pressing back calls dismiss2, which
 * stops the network timeout and fires the dismiss callback.
 */
package com.obletec.bplusc.view;

import com.obletec.bplusc.app.BackKeyListener;

class ReaderDialogDismissListener implements BackKeyListener {
    final LoadingDialog owner;

    ReaderDialogDismissListener(LoadingDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onBackKey() {
        owner.dismiss2();
    }
}
