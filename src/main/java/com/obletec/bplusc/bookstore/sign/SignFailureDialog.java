/*
 * Shows a sign-in result popup that reports failure or, with status 1, shows an already-signed
 * background at its own size. Closing runs as a chain: show starts the failure animation, its end
 * posts message 1 after two seconds, SignFailureHandler then plays the finish animation on the
 * root layout, and SignFailureDismissListener dismisses, releases and bounces the bottom
 * navigation. The handler, views and animations are package-visible so those helpers can reach
 * them.
 */
package com.obletec.bplusc.bookstore.sign;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solraren.client.R;

public class SignFailureDialog extends Dialog
{
    ImageView backgroundView = null;
    /**
     * The finish animation runs on this whole layout, not just the background.
     */
    RelativeLayout rootLayout = null;

    Animation failureAnim = null;
    Animation finishAnim = null;

    Handler handler = new SignFailureHandler(SignFailureDialog.this);

    private Context context = null;
    /**
     * Stays -1 with the two-argument constructor, which gives the failure background; only 1
     * selects the already-signed look.
     */
    private int signStatus = -1;

    public SignFailureDialog(Context context, int theme)
    {
        super(context, theme);
        this.context = context;
    }

    public SignFailureDialog(Context context, int theme, int signStatus)
    {
        this(context, theme);
        this.context = context;
        this.signStatus = signStatus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_failure_layout);

        backgroundView = (ImageView)findViewById(R.id.img_background);
        rootLayout = (RelativeLayout)findViewById(R.id.sign_failure_layout);

        if(1 == signStatus){
            backgroundView.setBackgroundResource(R.drawable.signed_bg);//更换已签到背景
            ViewGroup.LayoutParams lp = backgroundView.getLayoutParams();
            // getDimension returns pixels as a float, and the cast drops the fraction, so 240.75
            // becomes 240.
            int width = (int) context.getResources().getDimension(R.dimen.signed_img_background_width);
            int height = (int) context.getResources().getDimension(R.dimen.signed_img_background_height);
            // Changed in place during onCreate, before the first layout pass, so the new size
            // applies when the view is first measured.
            lp.height = height;
            lp.width = width;
        }else{
            backgroundView.setBackgroundResource(R.drawable.sign_failure_bg);
        }

        // Loaded here rather than in show, so show can start failureAnim at once; onCreate runs
        // from super.show on first display.
        initAnimations();
    }

    private void initAnimations()
    {
        failureAnim = AnimationUtils.loadAnimation(getContext(), R.anim.sign_failure_anim);
        finishAnim = AnimationUtils.loadAnimation(getContext(), R.anim.finish_sign_anim);

        failureAnim.setAnimationListener(new SignFailureAnimationListener(SignFailureDialog.this));
        finishAnim.setAnimationListener(new SignFailureDismissListener(SignFailureDialog.this));
    }

    @Override
    public void show()
    {
        super.show();
        // backgroundView exists only after onCreate, which super.show has run by this point.
        backgroundView.startAnimation(failureAnim);
    }


    @Override
    public void dismiss()
    {
         super.dismiss();
    }


    /**
     * 解绑窗口和清除资源。 （手动调用）
     */
    public void release()
    {
        // Each step checks for null, so a second release changes nothing.
        if (null != backgroundView)
        {
            backgroundView.clearAnimation();
            backgroundView.setBackgroundResource(0);
            backgroundView = null;
        }

        if (null != rootLayout)
        {
            // Detaches every child view of the root layout before the reference is dropped.
            rootLayout.removeAllViews();
            rootLayout = null;
        }

       if (null != failureAnim)
       {
           failureAnim = null;
       }

        if (null != finishAnim)
        {
            finishAnim = null;
        }
    }
}
