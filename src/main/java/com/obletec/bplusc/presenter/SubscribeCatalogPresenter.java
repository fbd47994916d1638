/*
 * Sends the subscribeCatalog action's code to the Handler as a code-only message tagged 11, then
 * passes the path from getFilePath() to HttpUtils.deleteFile.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.download.HttpUtils;

/*
 * 订购目录
 */
public class SubscribeCatalogPresenter extends AbsPresenter {
    
    public SubscribeCatalogPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }
    
    @Override
    protected String getActionName()
    {
        return "subscribeCatalog";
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
            message.what = 11;
            message.arg1 = Integer.valueOf(filePath);
            handler.sendMessage(message);
            // Runs after sending and without reading the file, so the receiver gets only the code;
            // skipped when nothing is sent.
            HttpUtils.deleteFile(getFilePath());
        }
    }
    
}
