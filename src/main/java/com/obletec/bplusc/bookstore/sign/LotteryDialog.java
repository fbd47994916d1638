/*
 * Shows a lottery popup whose background plays an entry animation while the lottery button slides
 * in after a 200 ms offset. When the button's slide ends, its listener posts message 11 to the
 * shared handler, and LotteryHandler dismisses and releases the dialog five seconds later. A touch
 * on the button instead opens the lottery web page on press and dismisses on release.
 */
package com.obletec.bplusc.bookstore.sign;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.solraren.client.R;

public class LotteryDialog extends Dialog {
    private ImageView backgroundView = null;
    /**
     * Package-visible so LotteryTouchListener can play the press and release animations on it.
     */
    ImageView lotteryButton = null;
    /**
     * Kept for LotteryTouchListener, which starts the lottery web page activity from it.
     */
    Context context = null;

    private Animation translateAnim = null;

    /**
     * Same value as the message code LotteryAnimationListener posts and LotteryHandler matches.
     */
    private final int dismissWhat = 11;


    /**
     * Shared with LotteryAnimationListener and LotteryHandler, and bound to the Looper of the
     * thread that builds the dialog.
     */
    Handler handler = new LotteryHandler(LotteryDialog.this);

    public LotteryDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lottery_layout);

        backgroundView = (ImageView) findViewById(R.id.img_background);
        lotteryButton = (ImageView) findViewById(R.id.btn_lottery);
        lotteryButton.setOnTouchListener(new LotteryTouchListener(LotteryDialog.this));
    }


    private void startAnimations() {
        Animation bannerAnim = AnimationUtils.loadAnimation(getContext(), R.anim.lottery_content_anim);
        backgroundView.startAnimation(bannerAnim);

        translateAnim = AnimationUtils.loadAnimation(getContext(), R.anim.lottery_translate_anim);
        translateAnim.setAnimationListener(new LotteryAnimationListener(LotteryDialog.this));
        // The button is made visible and given the animation before start so the slide plays on
        // it; the 200 ms offset holds the slide back behind the background's animation.
        lotteryButton.setVisibility(View.VISIBLE);
        lotteryButton.setAnimation(translateAnim);
        translateAnim.setStartOffset(200);
        translateAnim.start();
    }

    @Override
    public void show() {
        // super.show runs onCreate on first display, so both views are bound before
        // startAnimations uses them.
        super.show();
        startAnimations();
    }

    /**
     * 解绑窗口和清除资源。 （手动调用）
     */
    public void release() {
        // Each block checks for null, so a second call to release changes nothing more.
        if (null != backgroundView) {
            backgroundView.clearAnimation();
            backgroundView.setBackgroundResource(0);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }

        if (null != lotteryButton) {
            lotteryButton.clearAnimation();
            lotteryButton.setBackgroundResource(0);
            lotteryButton.setBackgroundDrawable(null);
            lotteryButton = null;
        }

        // Cancelling stops the slide, and the dropped references leave the dialog holding no views
        // or animations after release.
        if (null != translateAnim) {
            translateAnim.cancel();
            translateAnim = null;
        }
    }


    @Override
    public void dismiss() {
        super.dismiss();
        com.neusoft.track.util.TrackLog.info("testSign", "dismiss");
    }

}
