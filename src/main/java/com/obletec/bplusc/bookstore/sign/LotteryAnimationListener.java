/*
 * Ends the lottery button's slide-in by scheduling the close: when the animation finishes it posts
 * message 11 to the dialog's handler, and LotteryHandler answers five seconds later by dismissing
 * and releasing the dialog.
 */
package com.obletec.bplusc.bookstore.sign;

import android.view.animation.Animation;

class LotteryAnimationListener implements Animation.AnimationListener
{

    final LotteryDialog dialog;

    LotteryAnimationListener(LotteryDialog dialog)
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
        dialog.handler.sendEmptyMessageDelayed(11, 5000);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
