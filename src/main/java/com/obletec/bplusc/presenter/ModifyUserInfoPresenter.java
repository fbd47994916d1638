/*
 * Sends the modifyUserInfo result code to the Handler in arg1 of a new Message whose what is left
 * at 0, so arg1 is the only value the receiver can read.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.util.StringUtil;

public class ModifyUserInfoPresenter extends AbsPresenter {

    public ModifyUserInfoPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "modifyUserInfo";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {

        if (!active)
            handler = null;

        if (handler != null && successCode != null) {
            Message msg = new Message();
            // The code is converted with StringUtil.toInt instead of Integer.valueOf.
            msg.arg1 = StringUtil.toInt(successCode);
            handler.sendMessage(msg);
        }
    }

}
