/*
 * Handles touches on the lottery button: a press plays the press animation and opens the lottery
 * web page, and a release plays the release animation and dismisses the dialog. It reads the
 * dialog's context and lotteryButton fields directly.
 */
package com.obletec.bplusc.bookstore.sign;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.web.SimpleWebPage;
import com.obletec.bplusc.bookstore.SignInfo;
import com.solraren.client.R;

class LotteryTouchListener implements View.OnTouchListener
{
    final LotteryDialog dialog;

    LotteryTouchListener(LotteryDialog dialog)
    {
        this.dialog = dialog;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                Animation pressAnim = AnimationUtils.loadAnimation(dialog.getContext(), R.anim.lottery_btn_press_anim);
                dialog.lotteryButton.startAnimation(pressAnim);
                // 按钮按下的时候试图弹出抽奖页面
                Intent lotteryIntent = new Intent(dialog.context, SimpleWebPage.class);
                // The page address is SignInfo's lotteryPage passed through
                // DeviceInfo.buildRequestUrl, handed to SimpleWebPage under the extra key URL.
                lotteryIntent.putExtra("URL", DeviceInfo.buildRequestUrl(SignInfo.getInstance().lotteryPage));
                dialog.context.startActivity(lotteryIntent);
                break;
            case MotionEvent.ACTION_UP:
                Animation releaseAnim = AnimationUtils.loadAnimation(dialog.getContext(), R.anim.lottery_btn_release_anim);
                dialog.lotteryButton.startAnimation(releaseAnim);
                dialog.dismiss();
                break;
            default:
                break;
        }

        // Returning true for every action, including ACTION_DOWN, keeps the following ACTION_UP
        // coming to this listener; without it the release branch would never run.
        return true;
    }
}
