/*
 * Back-key listener from the non-reader LoadingDialog constructor. Pressing back calls dismiss2,
 * which stops the timeout and fires the dismiss callback.
 */
package com.obletec.bplusc.view;

import com.obletec.bplusc.app.BackKeyListener;

class LoadingDialogDismissListener implements BackKeyListener {

    final LoadingDialog owner;

    LoadingDialogDismissListener(LoadingDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onBackKey() {
        owner.dismiss2();
    }
}
