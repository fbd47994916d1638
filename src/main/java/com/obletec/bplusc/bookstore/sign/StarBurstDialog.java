/*
 * Overlays twinkling stars: onCreate reads the screen size and builds six hidden star images
 * placed at fixed fractions of the width and height, and show starts a looping grow-and-shrink
 * animation for each with its own size and start delay. Each star's StarBurstListener makes it
 * visible when its animation starts. Every dismiss calls release, which cancels the looping
 * animators and drops the star views. The context must be an Activity because the screen size is
 * read through its window manager.
 */
package com.obletec.bplusc.bookstore.sign;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.solraren.client.R;

import java.util.ArrayList;

public class StarBurstDialog extends Dialog
{
    ImageView overlayView = null;
    RelativeLayout overlayLayout = null;

    Animation enterAnim = null;
    Animation exitAnim = null;    

    private FrameLayout starContainer = null;
    /**
     * Each pair is a fraction of screen width then height giving a star's top-left position; on a
     * 1080 by 1920 screen the first star sits at about 302, 614 pixels.
     */
    private float[][] starPositions = {{0.28f, 0.32f}, {0.66f, 0.42f}, {0.614f, 0.37422f},
                                       {0.2847f, 0.42f}, {0.218f, 0.454f}, {0.66f, 0.49f}};
    /**
     * starViews holds the ImageViews in starPositions order, and starAnimators holds each
     * AnimatorSet so release can cancel them.
     */
    private ArrayList starViews = new ArrayList();
    private ArrayList starAnimators = new ArrayList();

    private Context context = null;
    /**
     * Full display size in pixels, filled by readScreenSize before buildStars uses it.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    public StarBurstDialog(Context context, int theme)
    {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        readScreenSize();
        buildStars();
    }

    private void readScreenSize()
    {
        DisplayMetrics dm =new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * 创建闪星对象
     */
    private void buildStars()
    {
        starContainer = new FrameLayout(context);
        // The container fills the dialog window, so star positions are measured from its top-left
        // corner.
        starContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

        ImageView starView = null;

        for (int i = 0; i < starPositions.length; i++)
        {
            float[] scale = starPositions[i];

            starView = new ImageView(context);
            starView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                  FrameLayout.LayoutParams.WRAP_CONTENT));
            // Older versions place each star with top-left gravity and margins; newer ones use
            // translation, which shifts the view from its default top-left place by the same
            // amount.
            if (Build.VERSION.SDK_INT <= 11)
            {
                FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams)starView.getLayoutParams();
                frameParams.gravity = Gravity.TOP | Gravity.LEFT;
                frameParams.leftMargin = (int)(scale[0] * screenWidth);
                frameParams.topMargin = (int)(scale[1] * screenHeight);
                starView.setLayoutParams(frameParams);
            }
            else
            {
                starView.setTranslationX(scale[0] * screenWidth);
                starView.setTranslationY(scale[1] * screenHeight);
            }

            starView.setBackgroundResource(R.drawable.sign_star);
            // Hidden until its animator starts, so stars with a start delay stay out of sight
            // while waiting.
            starView.setVisibility(View.INVISIBLE);

            starViews.add(starView);

            starContainer.addView(starView);
        }
        // The built container, not a layout resource, becomes the dialog's content.
        setContentView(starContainer);
    }


    /**
     * 根据所给条件创建动画
     * @param index     控制哪个star显示，
     * @param scale     缩放的最终大小
     * @param delay     动画的延时启动时间
     * @return 动画集合
     */
    private AnimatorSet createStarAnimator(int index, float scale, long delay){
        // 动画作用的控件
        ImageView targetView = (ImageView) starViews.get(index);

        // Both axes animate from 0 to the given scale over one second, repeat forever (-1) and
        // reverse on each repeat (mode 2), so a star grows for a second and shrinks for a second
        // in a loop.
        AnimatorSet starSet = new AnimatorSet();

        // 用scale改变实现"星星闪烁"
        ObjectAnimator ani1 = ObjectAnimator.ofFloat(targetView, "scaleX", new float[]{0.0f, scale});//第一个参数可以理解为要动画她作用的对象，第二个参数为作用对象的属性，后面的为数值（float数组）
        ani1.setDuration(1000L);
        ani1.setRepeatCount(-1);//重复次数：无限
        ani1.setRepeatMode(2);//动画方向：正放 倒放 交替
        ObjectAnimator ani2 = ObjectAnimator.ofFloat(targetView, "scaleY", new float[]{0.0f, scale});
        ani2.setDuration(1000L);
        ani2.setRepeatCount(-1);//重复次数：无限
        ani2.setRepeatMode(2);//动画方向：正放 倒放 交替

        // 两动画合并
        starSet.play(ani1).with(ani2);
        // Set on the AnimatorSet, so the delay holds back both axes together.
        starSet.setStartDelay(delay);

        // Only the X animator gets the listener, so the star is shown once rather than twice.
        ani1.addListener(new StarBurstListener(this, targetView));

        // Recorded so release can cancel it; each call adds one more entry.
        starAnimators.add(starSet);
        return starSet;
    }

    private void playStars(){
        // i为索引
        AnimatorSet animatorSet;
        // Indices 0 to 5 match the six positions; by delay the stars appear in the order 5, 4, 3,
        // 0, 2, 1 at 0, 500, 1000, 1500, 2500 and 3000 ms, with peak scales from 0.5 to 1.0.
        for (int i = 0; i < starViews.size(); i++)
        {
            switch (i)
            {
                case 0:
                    animatorSet = createStarAnimator(i, 1.0f, 1500);
                    animatorSet.start();
                    break;
                case 1:
                    animatorSet = createStarAnimator(i, 0.6f, 3000);
                    animatorSet.start();
                    break;
                case 2:
                    animatorSet = createStarAnimator(i, 0.8f, 2500);
                    animatorSet.start();
                    break;
                case 3:
                    animatorSet = createStarAnimator(i, 0.6f, 1000);
                    animatorSet.start();
                    break;
                case 4:
                    animatorSet = createStarAnimator(i, 0.5f, 500);
                    animatorSet.start();
                    break;
                case 5:
                    animatorSet = createStarAnimator(i, 0.6f, 0);
                    animatorSet.start();
                    break;
            }
        }

    }

    @Override
    public void show()
    {
        super.show();
        // Started after super.show, so onCreate has already built the star views.
        playStars();
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
        // Each dismiss releases, since the animators repeat without end until cancelled.
        release();
    }
    /**
     * 解绑窗口和清除资源。
     */
    public void release()
    {
        // Cancelling each set stops its looping children before the list is emptied.
        for (Object starAnimator : starAnimators)
        {
            ((AnimatorSet)starAnimator).cancel();
        }
        starAnimators.clear();
        if (null != starContainer)
        {
            starContainer.removeAllViews();
            starContainer = null;
        }

        // Backgrounds are cleared before the list is dropped; starViews and starPositions end up
        // null.
        if (null != starViews)
        {
            for (Object starView : starViews)
            {
                ((ImageView)starView).setBackgroundResource(0);
            }

            starViews.clear();
            starViews = null;
        }

        starPositions = null;
    }
}
