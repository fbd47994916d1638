/*
 * Click handler that runs the owning ConfirmDialog's action, if one is set, and then always
 * dismisses that dialog.
 */
package com.obletec.bplusc.app;

import android.view.View;

class DialogDismissClickListener implements View.OnClickListener {

    final ConfirmDialog owner;

    DialogDismissClickListener(ConfirmDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (null != this.owner.onClickAction) {
            this.owner.onClickAction.run();
        }
        this.owner.dialog.dismiss();
    }
}
