/*
 * When the first sign animation ends, starts two follow-up animations on the sign view and
 * schedules its automatic close. The sign button bounces over 500 ms from the bottom of
 * operateLayout to the sign_btn_margin_top dimension. Meanwhile personImage slides right to 45% of
 * the screen width. Both animators are stored on the SignView, and about 30.5 seconds later a
 * what=0 message goes to signView.handler.
 */
package com.obletec.bplusc.bookstore;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.BounceInterpolator;

import com.nineoldandroids.animation.ObjectAnimator;
import com.solraren.client.R;

class SignAnimatorListener extends com.nineoldandroids.animation.AnimatorListenerAdapter {

    final SignView signView;

    SignAnimatorListener(SignView signView) {
        this.signView = signView;
    }

    @Override
    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
        int maigntop = (int) signView.context.getResources().getDimension(R.dimen.sign_btn_margin_top);
        if (signView.signButton != null) {
            signView.signButton.setVisibility(View.VISIBLE);
            signView.finishAnimator = ObjectAnimator.ofFloat(signView.signButton,
                    "translationY", new float[]{signView.operateLayout.getBottom(), maigntop});
            signView.finishAnimator.setInterpolator(new BounceInterpolator());
            signView.finishAnimator.setDuration(500L);
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) signView.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int maxleft = (int) (metrics.widthPixels*0.45);
            signView.enterAnimator = ObjectAnimator.ofFloat(signView.personImage, "translationX", new float[]{signView.personImage.getLeft(), maxleft});
            signView.enterAnimator.setDuration(500L);
            signView.finishAnimator.start();
            signView.enterAnimator.start();
            signView.handler.sendEmptyMessageDelayed(0, 30500);
        }
    }

    @Override
    public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

    }

    @Override
    public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

    }

}
