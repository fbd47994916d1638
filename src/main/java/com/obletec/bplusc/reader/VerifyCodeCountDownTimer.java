/*
 * Drives the verify-code button of BindAccountActivity through a countdown. Each tick disables the
 * button and shows the remaining whole seconds, and the finish re-enables it with its normal text
 * and background.
 */
package com.obletec.bplusc.reader;

import android.os.CountDownTimer;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.solraren.client.R;

/**
 * 获取验证码后的倒计时：期间按钮不可点并显示剩余秒数，结束后恢复
 */
class VerifyCodeCountDownTimer extends CountDownTimer {

	final BindAccountActivity activity;

	VerifyCodeCountDownTimer(BindAccountActivity activity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Both callbacks skip the update when the activity's button is null.
		if (activity.getVerifyCodeButton != null) {
			activity.getVerifyCodeButton.setEnabled(false);
			// Integer division truncates, so 59,999 ms left shows 59.
			activity.getVerifyCodeButton.setText(activity.getString(R.string.verify_code_countdown,
					millisUntilFinished / 1000));
		}
	}

	@Override
	public void onFinish() {
		if (activity.getVerifyCodeButton != null) {
			activity.getVerifyCodeButton.setEnabled(true);
			activity.getVerifyCodeButton.setText(R.string.get_verify_code);
			activity.getVerifyCodeButton.setBackgroundDrawable(ColorUtil
					.getDrawable(R.drawable.bind_account_get_verify_code_bg));
		}
	}
}
