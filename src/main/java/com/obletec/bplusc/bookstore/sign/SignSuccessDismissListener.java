/*
 * Finishes the success dialog's closing chain: when the finish animation ends it dismisses the
 * dialog, releases its views, animations and handler, then starts the bounce animation on the main
 * activity's bottom navigation when that navigation exists.
 */
package com.obletec.bplusc.bookstore.sign;

import android.view.animation.Animation;

import com.obletec.bplusc.bookshelf.LocalMainActivity;

class SignSuccessDismissListener implements Animation.AnimationListener
{
    final SignSuccessDialog dialog;

    SignSuccessDismissListener(SignSuccessDialog dialog)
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
        dialog.dismiss();
        dialog.release();
        if(LocalMainActivity.getInstance().getBottomNavigation() != null)
            LocalMainActivity.getInstance().getBottomNavigation().startBounceAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }
}
