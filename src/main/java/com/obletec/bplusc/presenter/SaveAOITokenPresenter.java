/*
 * Posts the saveAOIToken action's data to the Handler tagged 100, with the numeric code in arg1
 * and the inherited data field as the message object.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 保存TOKEN
 */
public class SaveAOITokenPresenter extends AbsPresenter {

    public SaveAOITokenPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void requestData(String filePath, Bundle args) {
        if (handler != null && filePath != null) {
            Message message = Message.obtain();            
            message.what = 100;
            // Integer.valueOf throws NumberFormatException for non-numeric input, so nothing is
            // sent then.
            message.arg1 = Integer.valueOf(filePath);
            message.obj = data;
            handler.sendMessage(message);
        }
    }

    @Override
    protected String getActionName() {
        return "saveAOIToken";
    }

}
