/*
 * Handles messages for the bookstore main view on the looper of the thread that created the view.
 * Every message is logged; code 11 also clears signShown so showSignViewIfNeeded may show the
 * check-in entry again.
 */
package com.obletec.bplusc.bookstore;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.util.Logger;

/**
 * 签到界面相应消息
 */
class MainViewHandler extends Handler {
	final BookStoreMainView mainView;

	MainViewHandler(BookStoreMainView mainView) {
		this.mainView = mainView;
	}

	@Override
	public void handleMessage(Message msg) {
		Logger.debug(mainView.TAG, "handleMessage, msg.what = " + msg.what);

		switch (msg.what) {		
		case 11:			
			//重置签到显示状态
			mainView.signShown = false;			
			break;
		default:
			break;
		}
	}
}
