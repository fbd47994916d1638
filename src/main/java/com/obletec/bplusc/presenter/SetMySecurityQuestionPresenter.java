/*
 * Sends the setMySecurityQuestion result code to the Handler with what 81, then deletes the reply
 * file whatever the code was.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.download.HttpUtils;

public class SetMySecurityQuestionPresenter extends AbsPresenter{

    public SetMySecurityQuestionPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "setMySecurityQuestion";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {
        if(!active) {
            handler = null ;
        } else if (handler != null) {
            Message message = new Message() ;
            message.what = 81 ;
            // successCode is not checked for null here; null or non-numeric text makes
            // Integer.valueOf throw NumberFormatException.
            message.arg1 = Integer.valueOf(successCode) ;
            handler.sendMessage(message) ;
            // The file is deleted for every code, after the message is queued.
            HttpUtils.deleteFile(getFilePath());
        }
        
    }

    
}
