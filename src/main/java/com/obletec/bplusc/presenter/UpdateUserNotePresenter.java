/*
 * Posts the updateUserNote action's data to the Handler tagged 88, with the parsed code in arg1
 * and getResult() as the object.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 更新用户笔记
 */
public class UpdateUserNotePresenter extends AbsPresenter {

	public UpdateUserNotePresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	protected String getActionName() {
		return "updateUserNote";
	}

	@Override
	public void requestData(String filePath, Bundle args) {
		if (!enabled) {
            handler = null;
        }
		if (handler != null && filePath != null) {
		    Message message = Message.obtain();
			// parseInt throws NumberFormatException for non-numeric input, so nothing is sent
			// then.
			message.arg1 = Integer.parseInt(filePath);
			message.obj = getResult();
            message.what = 88;
            handler.sendMessage(message);
        }
	}

}
