/*
 * When the failure dialog's entry animation ends, posts message 1 to its handler with a two second
 * delay, after which SignFailureHandler starts the closing animation on the root layout.
 */
package com.obletec.bplusc.bookstore.sign;

import android.view.animation.Animation;

class SignFailureAnimationListener implements Animation.AnimationListener {

    final SignFailureDialog dialog;

    SignFailureAnimationListener(SignFailureDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        dialog.handler.sendEmptyMessageDelayed(1, 2000);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
