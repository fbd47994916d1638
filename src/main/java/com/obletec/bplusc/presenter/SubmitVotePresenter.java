/*
 * Posts the submitVote action's data to the Handler tagged 7, with the numeric code in arg1 and
 * getResult() as the object.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/*
 * 提交投票
 */
public class SubmitVotePresenter extends AbsPresenter {
    
    public SubmitVotePresenter(Context context, Handler handler)
    {
        super(context, handler);
    }
    
    @Override
    protected String getActionName()
    {
        return "submitVote";
    }
    
    @Override
    public void requestData(String filePath, Bundle args)
    {
        if (!enabled)
        {
            // Dropping the handler when disabled makes the send below a no-op.
            handler = null;
        }
        if (handler != null && filePath != null)
        {
            Message message = Message.obtain();
            // A non-numeric filePath throws NumberFormatException before sending.
            message.arg1 = Integer.valueOf(filePath);
            message.obj = getResult();
            message.what = 7;
            handler.sendMessage(message);
        }
    }
    
}
