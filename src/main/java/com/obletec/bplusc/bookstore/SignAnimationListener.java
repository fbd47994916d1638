/*
 * When the sign view's animation ends, hides the view, frees its resources and refreshes the main
 * activity's bottom navigation.
 */
package com.obletec.bplusc.bookstore;

import android.view.View;
import android.view.animation.Animation;

import com.obletec.bplusc.bookshelf.LocalMainActivity;

class SignAnimationListener implements Animation.AnimationListener {

    final SignView signView;

    SignAnimationListener(SignView signView) {
        this.signView = signView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        signView.setVisibility(View.GONE);
        // 释放资源
        signView.release();

        // The bottom navigation may not exist, so the refresh is skipped when it is null.
        if (LocalMainActivity.getInstance().getBottomNavigation() != null) {
            LocalMainActivity.getInstance().getBottomNavigation().refresh();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
