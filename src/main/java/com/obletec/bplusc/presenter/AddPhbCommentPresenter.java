/*
 * Sends the addPhbComment action's code to the Handler as a code-only message: the numeric string
 * becomes arg1 and no result object is attached.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 发表评论
 */
public class AddPhbCommentPresenter extends AbsPresenter {

    protected final String tag = "AddPhbCommentPresenter";

    public AddPhbCommentPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getActionName() {
        return "addPhbComment";
    }

	@Override
	public void requestData(String filePath, Bundle args) {
		if (!enabled) {
            handler = null;
        }
        if (handler != null && filePath != null) {
            // 构造消息数据，发送给handler
        	Message message = Message.obtain();
            // parseInt throws NumberFormatException on non-numeric input, so the message is never
            // sent then.
            message.arg1 = Integer.parseInt(filePath);
            message.what = 6;
            handler.sendMessage(message);
        }
	}

}
