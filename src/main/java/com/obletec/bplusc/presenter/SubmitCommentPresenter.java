/*
 * Passes the submitComment reply to the Handler for any code: what 72, the code as an int in arg1,
 * and the getResponseData() value in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 提交评论
 */
public class SubmitCommentPresenter extends AbsPresenter {

    protected final String logTag = "AddPhbCommentPresenter";

    public SubmitCommentPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "submitComment";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {
        if (!active)
            handler = null;

        if (handler != null && successCode != null) {
            Message msg = Message.obtain();
            // A non-numeric code makes Integer.parseInt throw NumberFormatException, and no
            // message is sent.
            msg.arg1 = Integer.parseInt(successCode);
            msg.obj = getResponseData();
            msg.what = 72;

            handler.sendMessage(msg);

        }

    }

}
