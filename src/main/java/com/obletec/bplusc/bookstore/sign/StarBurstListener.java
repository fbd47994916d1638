/*
 * Built by StarBurstDialog for each star and attached only to that star's scaleX animator, so it
 * reacts once per star, when that star's delayed set begins.
 */
package com.obletec.bplusc.bookstore.sign;

import android.view.View;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Per-star listener. Only onAnimationStart does anything: it shows the star this listener was
 * created for.
 */
class StarBurstListener extends AnimatorListenerAdapter {

    final StarBurstDialog starDialog;
    final ImageView starView;

    StarBurstListener(StarBurstDialog dialog, ImageView targetView){
        starDialog = dialog;
        starView = targetView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Stars are created invisible in StarBurstDialog.buildStars, so this call is what first
        // shows each one.
        starView.setVisibility(View.VISIBLE);
    }
}
