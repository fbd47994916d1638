/*
 * Posts the unbindPayMsisdn action's data to the Handler tagged 87, with getResult() as the object
 * and the numeric fileName in arg1.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/*
 * 解除付费手机号绑定
 */
public class UnbindPayMsisdnPresenter extends AbsPresenter {
    
    public UnbindPayMsisdnPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }
    
    @Override
    protected String getActionName()
    {
        return "unbindPayMsisdn";
    }

    @Override
    public void requestData(String fileName, Bundle data)
    {
        if (!enabled)
        {
            // Dropping the handler when disabled makes the send below a no-op.
            handler = null;
        }
        if (handler != null && fileName != null)
        {
            Message message = Message.obtain();
            message.obj = getResult();
            message.what = 87;
            // A non-numeric fileName throws NumberFormatException before sending.
            message.arg1 = Integer.valueOf(fileName);
            handler.sendMessage(message);
        }
    }
}
