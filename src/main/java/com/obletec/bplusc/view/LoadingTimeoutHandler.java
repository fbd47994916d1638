/*
 * Timeout loop for the non-reader LoadingDialog. Each message 0 bumps retryCount and re-sends
 * itself after 900 ms. Once the count reaches 60 it dismisses, about 60 × 900 ms = 54 seconds
 * after show.
 */
package com.obletec.bplusc.view;

import android.os.Handler;
import android.os.Message;

class LoadingTimeoutHandler extends Handler
{
    final LoadingDialog owner;

    LoadingTimeoutHandler(LoadingDialog loadingDialog)
    {
        owner = loadingDialog;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);

        // 最多重试60次，每次间隔900毫秒
        if (owner.retryCount >= 60)
        {
            owner.dismiss2();
        }
        else
        {
            ++owner.retryCount;
            this.sendEmptyMessageDelayed(0, 900L);
        }
    }
}
