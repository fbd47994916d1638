/*
 * Posts the validateMySecurityQuestion action's data to the Handler, with the parsed code in arg1
 * and getResult() as the object.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 校验密保问题
 * 
 */
public class ValidateMySecurityQuestionPresenter extends AbsPresenter {

	public ValidateMySecurityQuestionPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	protected String getActionName() {
		return "validateMySecurityQuestion";
	}

	@Override
	public void requestData(String filePath, Bundle args) {
		if (!enabled) {
			handler = null;
		} else if (handler != null) {
			// what is not set, so the message goes out with the Message default of 0.
			Message message = new Message();
			message.arg1 = Integer.valueOf(filePath);
			message.obj = getResult();
			handler.sendMessage(message);
		}
	}

}
