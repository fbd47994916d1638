/*
 * Starts the success dialog's timed close: when the shine animation ends it posts message 11 with
 * a two second delay, which SignSuccessHandler answers by playing the finish animation.
 */
package com.obletec.bplusc.bookstore.sign;

import android.view.animation.Animation;

class SignSuccessShineListener implements Animation.AnimationListener
{
    final SignSuccessDialog dialog;

    SignSuccessShineListener(SignSuccessDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {

    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        dialog.handler.sendEmptyMessageDelayed(11, 2000);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
