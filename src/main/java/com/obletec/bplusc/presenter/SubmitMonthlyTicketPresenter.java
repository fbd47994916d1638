/*
 * Posts the submitMonthlyTicket action's code to the Handler tagged 15, attaching getResult() only
 * for two code strings.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/*
 * 提交月票
 */
public class SubmitMonthlyTicketPresenter extends AbsPresenter {
    
    public SubmitMonthlyTicketPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }
    
    @Override
    protected String getActionName()
    {
        return "submitMonthlyTicket";
    }
    
    @Override
    public void requestData(String filePath, Bundle args)
    {
        if (!enabled)
        {
            handler = null;
        }
        if (handler != null && filePath != null)
        {
            Message message = Message.obtain();
            message.arg1 = Integer.valueOf(filePath);
            // Only the strings "0" and "7107" carry the result: "7107" sends arg1 7107 plus the
            // result, any other code sends a null obj. A string like "00" parses to 0 but fails
            // this match.
            if (filePath.equalsIgnoreCase("0") || filePath.equalsIgnoreCase("7107"))
            {
                message.obj = getResult();
            }
            message.what = 15;
            handler.sendMessage(message);
        }
        
    }
    
}
