/*
 * Sends the register result code to the Handler with what 104 and the code as an int in arg1, then
 * deletes the reply file when the code is exactly "0".
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.download.HttpUtils;

//注册
public class RegisterPresenter extends AbsPresenter {

    public RegisterPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "register";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {
        if (!active)
            handler = null;

        if (handler != null && successCode != null) {
            Message msg = Message.obtain();
            msg.what = 104;
            msg.arg1 = Integer.valueOf(successCode);
            handler.sendMessage(msg);

            // The file is deleted after the message is queued, which is possible because the
            // message carries no reference to it; a non-zero code leaves the file in place.
            if (successCode.equals("0")) {
                HttpUtils.deleteFile(getFilePath());
            }
        }
    }

}
