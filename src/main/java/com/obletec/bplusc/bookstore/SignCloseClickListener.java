/*
 * Closes the sign view on tap by starting the same finish animation that SignViewHandler starts on
 * a timed message.
 */
package com.obletec.bplusc.bookstore;

import android.view.View;

class SignCloseClickListener implements View.OnClickListener {

    final SignView signView;

    SignCloseClickListener(SignView signView) {
        this.signView = signView;
    }

    @Override
    public void onClick(View v) {
        signView.startFinishAnimation();
    }

}
