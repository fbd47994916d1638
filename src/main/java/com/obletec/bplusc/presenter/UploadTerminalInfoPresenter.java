/*
 * Posts the uploadTerminalInfo action's code to the Handler tagged 105, handing over the path from
 * getFilePath() itself as the object rather than parsed content.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/*
 * 上报终端信息
 */
public class UploadTerminalInfoPresenter extends AbsPresenter {
    
    public UploadTerminalInfoPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }
    
    @Override
    protected String getActionName()
    {
        return "uploadTerminalInfo";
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
            message.what = 105;
            // Non-numeric filePath throws NumberFormatException before sending.
            message.arg1 = Integer.valueOf(filePath);
            message.obj = getFilePath();
            handler.sendMessage(message);
        }
    }
    
}
