/*
 * Posts the bakCloudBookShelf action's data to the Handler tagged 102, carrying the numeric code,
 * the inherited result and the caller's Bundle as message data.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 备份云书架数据
 */
public class BakCloudBookShelfPresenter extends AbsPresenter {

	public BakCloudBookShelfPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	protected String getActionName() {
		return "bakCloudBookShelf";
	}

	
	@Override
	public void requestData(String filePath, Bundle args) {
		if (!enabled) {
			handler = null;
		}
		if (handler != null) {
			Message message = Message.obtain();
			message.obj = getResult();
			message.what = 102;
			message.arg1 = Integer.valueOf(filePath);
			// The caller's args Bundle is attached as it is, so the receiver sees whatever keys
			// the caller put in it.
			message.setData(args);
			handler.sendMessage(message);
		}
	}

}
