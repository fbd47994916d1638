/*
 * Posts the syncCloudBookShelf action's data to the Handler tagged 103, with the numeric code,
 * getResult() and the caller's Bundle as message data.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 同步书架数据
 */
public class SyncCloudBookShelfPresenter extends AbsPresenter {

	public SyncCloudBookShelfPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	protected String getActionName() {
		return "syncCloudBookShelf";
	}

	
	@Override
	public void requestData(String filePath, Bundle args) {
		if (!enabled) {
			// A disabled presenter drops its handler, so nothing is sent.
			handler = null;
		}
		if (handler != null && filePath != null) {
			Message message = Message.obtain();
			// Non-numeric filePath throws NumberFormatException.
			message.arg1 = Integer.valueOf(filePath);
			message.what = 103;
			message.obj = getResult();
			message.setData(args);
			handler.sendMessage(message);
		}
	}

}
