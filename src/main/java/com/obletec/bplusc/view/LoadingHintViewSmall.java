/*
 * A small loading icon that is its own ImageView. The start, stop and query methods all treat the
 * current drawable as the animation, so they work with the default frame animation or with any
 * AnimationDrawable given in the layout.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solraren.client.R;

/**
 * 小号加载图标，放在列表项或输入框旁边；没有在布局中指定图片时使用默认的加载帧动画。
 */
public class LoadingHintViewSmall extends ImageView {

    public LoadingHintViewSmall(Context context) {
        this(context, null);
    }

    public LoadingHintViewSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default animation is used only when the layout gave no src, so a drawable set in XML
        // takes precedence.
        if (getDrawable() == null) {
            setImageResource(R.drawable.loading_small_anim);
        }
    }

    public void startLoading() {
        // This method and the two below cast the current drawable each time. Any later setImage
        // call must therefore still supply an AnimationDrawable.
        AnimationDrawable animation = (AnimationDrawable) getDrawable();
        animation.start();
    }

    public void stopLoading() {
        AnimationDrawable animation = (AnimationDrawable) getDrawable();
        animation.stop();
    }

    public boolean isLoading() {
        return ((AnimationDrawable) getDrawable()).isRunning();
    }

    public boolean isAnimating() {
        return isLoading();
    }
}
