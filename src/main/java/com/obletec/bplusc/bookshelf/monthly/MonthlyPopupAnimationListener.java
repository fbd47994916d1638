/*
 * When the popup's closing animation ends, this listener posts a MonthlyPopupDismissTask built
 * from itself. The dismissal therefore runs after the callback has returned.
 */
package com.obletec.bplusc.bookshelf.monthly;

import android.os.Handler;
import android.view.animation.Animation;

/**
 * 包月弹窗的关闭动画结束后关闭弹窗。
 */
class MonthlyPopupAnimationListener implements Animation.AnimationListener {
    final MonthlyPopupWindow owner;

    MonthlyPopupAnimationListener(MonthlyPopupWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // 在动画回调返回之后再关闭
        new Handler().post(new MonthlyPopupDismissTask(this));
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
