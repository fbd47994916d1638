/*
 * Posts the addFavorite action's data to the Handler as a message carrying the numeric code from
 * the string argument and the inherited result.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/*
 * 添加收藏
 */
public class AddFavoritePresenter extends AbsPresenter {
    
    public AddFavoritePresenter(Context context, Handler handler)
    {
        super(context, handler);
    }
    
    @Override
    protected String getActionName()
    {
        return "addFavorite";
    }
    
    @Override
    public void requestData(String fileName, Bundle args)
    {
        // Clearing the handler when disabled makes the send below a no-op for this call.
        if (!enabled)
        {
            handler = null;
        }
        if (handler != null && fileName != null) // 构造消息数据，发送给handler
        {
            Message message = Message.obtain();
            message.obj = getResult();
            message.what = 6;
            // Integer.valueOf throws NumberFormatException if fileName is not a decimal integer,
            // before anything is sent.
            message.arg1 = Integer.valueOf(fileName);
            handler.sendMessage(message);
        }
        
    }
    
}
