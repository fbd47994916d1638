/*
 * Resend handler for the network-error dialog. It maps the message number of the failed response
 * to the activity action to send again.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginResendListener;

/**
 * 网络错误提示框的重试：按失败回应的消息号重新发送对应请求
 */
class RetryRequestListener implements LoginResendListener {

	final BindAccountActivity activity;

	final int what;

	RetryRequestListener(BindAccountActivity activity, int what) {
		this.activity = activity;
		this.what = what;
	}

	@Override
	public void resendRequest(boolean resend) {
		// A false value means the user declined, so nothing is resent.
		if (!resend) {
			return;
		}
		// Only 33, 119, 125 and 117 have actions; any other number resends nothing.
		switch (what) {
		case 33:
			activity.sendRequest(activity.verifyCodeAction);
			break;
		case 119:
			activity.sendRequest(activity.checkAccountAction);
			break;
		case 125:
			activity.sendRequest(activity.bindAccountAction);
			break;
		case 117:
			activity.sendRequest(activity.ticketInfoAction);
			break;
		default:
			break;
		}
	}
}
