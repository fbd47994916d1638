/*
 * The root of the loading hint layout, which shows an animated loading icon beside hint text. The
 * frame animation is looked up once inflation finishes, so startLoading, stopLoading and release
 * only affect the icon after onFinishInflate has run. Before then, or when the image view is
 * missing, the field stays null and stopLoading does nothing. release clears both references, so
 * the view cannot be animated again.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solraren.client.R;

/**
 * 加载提示视图(loading_data_hint的根视图)：转动的加载图标和提示文字。
 */
public class LoadingHintView extends LinearLayout {

    /** 加载图标的帧动画，布局加载完成后才有 */
    AnimationDrawable animation;

    private ImageView animationView;

    public LoadingHintView(Context context) {
        super(context);
    }

    public LoadingHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This lookup depends on the layout having an image view with this id. The cast below
        // requires that view's drawable to be an AnimationDrawable.
        animationView = (ImageView) findViewById(R.id.loading_data_view_image);
        if (animationView != null) {
            animation = (AnimationDrawable) animationView.getDrawable();
        }
    }

    /**
     * The animation is started from the message queue, after the view is laid out.
     */
    public void startLoading() {
        // The runnable receives this view and runs from the message queue, so a call made during
        // layout setup still takes effect.
        post(new LoadingStartRunnable(this));
    }

    public void stopLoading() {
        if (animation != null) {
            animation.stop();
        }
    }

    /**
     * Stops the animation and lets go of it; startLoading does nothing afterwards.
     */
    public void release() {
        // The animation is stopped before the drawable is detached, so no frames keep running
        // after the reference is dropped.
        stopLoading();
        if (animationView != null) {
            animationView.setImageDrawable(null);
            animationView = null;
        }
        animation = null;
    }
}
