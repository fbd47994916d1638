/*
 * Hides the soft keyboard while pages scroll: any scroll-state change sets the SupportActivity's
 * shared needHideImm flag, and the next onPageScrolled hides the keyboard through mSlidingView's
 * window token and clears the flag.
 */
package com.obletec.bplusc.dragview;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * 滑动状态变化后, 在页面滑动时收起软键盘。
 */
class SupportImeCallback implements PageScrollListener{
    
    final SupportActivity activity;
    
    SupportImeCallback(final SupportActivity activity){
        this.activity=activity;
    }
    @Override
    public void onScrollStateChanged(int ScrollState){
        this.activity.needHideImm=true;
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
        if (this.activity.needHideImm) {
            InputMethodManager imm = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // While the input method is inactive the flag stays set, so later scroll frames try
            // again.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(this.activity.mSlidingView.getWindowToken(), 0);
                this.activity.needHideImm=false;
            }
        }
    }
    
}
