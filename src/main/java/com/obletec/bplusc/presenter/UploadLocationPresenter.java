/*
 * Sends the uploadLocation action's code to the Handler as a code-only message tagged 112.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Message;

/**
 * 上报用户的位置定位信息
 */
public class UploadLocationPresenter extends AbsPresenter {

	/**
	 * Passes null for both context and handler to the base class.
	 */
	protected UploadLocationPresenter() {
		super(null, null);
	}

	@Override
	public String getActionName() {
		return "uploadLocation";
	}

	@Override
	public void requestData(String filePath, Bundle args) {
		if (!enabled) {
			handler = null;
		} else if (handler != null) {
			Message message = new Message();
			message.what = 112;
			message.arg1 = Integer.valueOf(filePath);
			handler.sendMessage(message);
		}
	}

}
