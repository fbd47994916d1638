/*
 * Passes the getUserInfo reply to the Handler for any code: what 17, the code as an int in arg1,
 * and the getResponseData() value in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

//获取用户信息
public class GetUserInfoPresenter extends AbsPresenter {

    public GetUserInfoPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "getUserInfo";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {
        // An inactive presenter drops its handler, so nothing is sent; a non-numeric code makes
        // Integer.valueOf throw NumberFormatException.
        if (!active) {
            handler = null;
        }
        if (handler != null && successCode != null) {
            Message message = Message.obtain();
            message.what = 17;
            message.arg1 = Integer.valueOf(successCode);
            message.obj = getResponseData();
            handler.sendMessage(message);
        }
    }
}
