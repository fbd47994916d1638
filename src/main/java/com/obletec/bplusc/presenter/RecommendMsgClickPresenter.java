/*
 * Sends the recommendMsgClick action's code to the Handler as a code-only message tagged 101, with
 * the numeric string argument in arg1.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 
 * 记录用户点击推荐信息
 */

public class RecommendMsgClickPresenter extends AbsPresenter {

    public RecommendMsgClickPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }
    
    @Override
    protected String getActionName()
    {
        return "recommendMsgClick";
    }
    
    @Override
    public void requestData(String filePath, Bundle args)
    {
        if (!enabled)
        {
            // Dropping the handler when disabled turns the send below into a no-op.
            handler = null;
        }
        if (handler != null && filePath != null)
        {
            Message message = Message.obtain();
            message.what = 101;
            // Non-numeric filePath throws NumberFormatException here.
            message.arg1 = Integer.valueOf(filePath);
            handler.sendMessage(message);
        }
    }
    
}
