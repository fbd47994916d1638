/*
 * Shows a sign-in success popup with the reward text and, when SignInfo's day counts are usable,
 * how many more sign-in days the lottery needs. onCreate parses the counts before binding views
 * because bindViews reads the valid flag they set. show plays the content, banner and shine
 * animations together; the shine's end posts message 11 after two seconds, SignSuccessHandler
 * plays finishAnim on dialogLayout, and SignSuccessDismissListener dismisses and releases the
 * dialog.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.bookstore.SignInfo;
import com.obletec.bplusc.util.StringUtil;
import com.solraren.client.R;

public class SignSuccessDialog extends Dialog
{
    RelativeLayout dialogLayout = null;
    private RelativeLayout tokenLayout = null;
    private ImageView congratsImage = null;
    private ImageView shineImage = null;
    private TextView rewardText = null;
    private TextView moreText = null;
    private LinearLayout bottomLayout = null;

    private String signTitle = "";
    private String signSubtitle = "";
    /**
     * Same value as the message code SignSuccessShineListener posts and SignSuccessHandler
     * matches.
     */
    private final int dismissWhat = 11;
    /**
     * Defaults kept when parsing fails; the number shown is totalCount minus currentCount.
     */
    private int totalCount = 15;
    private int currentCount = 0;

    /**
     * Cleared by parseConfig when the counts can't be read or fall out of range; false hides the
     * bottom count row.
     */
    private boolean valid = true;
    private boolean isShown = false;

    private Animation contentAnim = null;
    private Animation shineAnim = null;
    private Animation bannerAnim = null;
    Animation finishAnim = null;
    private Animation.AnimationListener shineListener = null;
    private Animation.AnimationListener finishListener = null;

    /**
     * Package-visible so the shine listener can post to it; release clears its queue and nulls it.
     */
    Handler handler = new SignSuccessHandler(SignSuccessDialog.this);

    public SignSuccessDialog(Context context, int theme)
    {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_succeed_layout);

        parseConfig();
        bindViews();
    }

    private void parseConfig()
    {
        // Each count goes through Integer.valueOf and any exception marks the config invalid; if
        // only the second conversion fails, totalCount already holds the new value.
        try
        {
            totalCount = Integer.valueOf(SignInfo.getInstance().lotteryNeedCheckDays);
            currentCount = Integer.valueOf(SignInfo.getInstance().alreadyCheckedDays);
        }
        catch (Exception e)
        {
            valid = false;
        }

        // Total must be 1 to 31 days and current 0 up to one less than total, so a valid config
        // leaves at least 1 day to show; total 7 with current 7 is rejected, with current 3 it
        // shows 4.
        if (totalCount > 31 || totalCount < 1)
        {
            valid = false;
        }
        if (currentCount < 0 || currentCount >= totalCount )
        {
            valid = false;
        }
    }

    private void bindViews()
    {
        dialogLayout = (RelativeLayout)findViewById(R.id.t2_dialog);
        tokenLayout = (RelativeLayout)findViewById(R.id.book_token_layout);
        congratsImage = (ImageView)findViewById(R.id.img_congrates);
        shineImage = (ImageView)findViewById(R.id.shine_iv);
        rewardText = (TextView)findViewById(R.id.tv_reward);
        moreText = (TextView)findViewById(R.id.tv_more);
        bottomLayout = (LinearLayout)findViewById(R.id.t2_bottom);

        if (!valid)
        {
            // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift when
            // the counts are bad.
            bottomLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
            bottomLayout.setVisibility(View.VISIBLE);
            // Appending an empty string turns the number into text; setText with a bare int would
            // be read as a string resource ID.
            moreText.setText(((totalCount - currentCount) + ""));
        }

        // An empty prize falls back to the fixed reward label.
        if (StringUtil.isEmpty(SignInfo.getInstance().prize))
        {
            rewardText.setText("签到奖励");
        }
        else
        {
            rewardText.setText(SignInfo.getInstance().prize);
        }
        // Loaded during onCreate so the animations exist before show starts them.
        initAnimations();

    }

    @Override
    public void show()
    {
        super.show();
        // super.show triggers onCreate on first display, so the views and animations are ready
        // here.
        startAnimations();
    }

    /**
     * 初始化弹出动画对象
     */
    private void initAnimations()
    {
        contentAnim = AnimationUtils.loadAnimation(getContext(), R.anim.sign_success_content_anim);
        shineAnim = AnimationUtils.loadAnimation(getContext(), R.anim.sign_success_shine_scale_anim);
        bannerAnim = AnimationUtils.loadAnimation(getContext(), R.anim.sign_success_banner_scale_anim);
        finishAnim = AnimationUtils.loadAnimation(getContext(), R.anim.finish_sign_anim);

        shineListener = new SignSuccessShineListener(SignSuccessDialog.this);
        // Only the shine animation's end drives the close, so its length decides when the two
        // second wait begins.
        shineAnim.setAnimationListener(shineListener);

        finishListener = new SignSuccessDismissListener(SignSuccessDialog.this);
        // finishAnim ends the chain; its listener dismisses and releases this dialog.
        finishAnim.setAnimationListener(finishListener);
    }

    /**
     * 开始弹出动画
     */
    private void startAnimations()
    {
        // All three start together; only the shine animation carries a listener.
        tokenLayout.startAnimation(contentAnim);
        congratsImage.startAnimation(bannerAnim);
        shineImage.startAnimation(shineAnim);
    }

    /**
     * 解绑窗口和清除资源。 （手动调用）
     */
    public void release()
    {
        // Every field is null-checked, so a second release changes nothing.
        if (null != dialogLayout)
        {
            dialogLayout.removeAllViews();
            dialogLayout = null;
        }
        if (null != tokenLayout)
        {
            tokenLayout.removeAllViews();
            tokenLayout = null;
        }

        if (null != congratsImage)
        {
            congratsImage.setBackgroundResource(0);
            congratsImage.setBackgroundDrawable(null);
            congratsImage = null;
        }

        if (null != shineImage)
        {
            shineImage.setBackgroundResource(0);
            shineImage.setBackgroundDrawable(null);
            shineImage = null;
        }

        if (null != rewardText)
        {
            rewardText = null;
        }

        if (null != moreText)
        {
            moreText = null;
        }
        if (null != bottomLayout)
        {
            bottomLayout.removeAllViews();
            bottomLayout = null;
        }

        if (null != contentAnim)
        {
            contentAnim = null;
        }
        if (null != contentAnim)
        {
            contentAnim = null;
        }
        if (null != shineAnim)
        {
            shineAnim = null;
        }
        if (null != bannerAnim)
        {
            bannerAnim = null;
        }
        if (null != finishAnim)
        {
            finishAnim = null;
        }

        if (null != shineListener)
        {
            shineListener = null;
        }
        if (null != finishListener)
        {
            finishListener = null;
        }
        if (null != handler)
        {
            // Passing null removes all pending messages and callbacks, so a queued message 11 can
            // no longer fire after release.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

}
