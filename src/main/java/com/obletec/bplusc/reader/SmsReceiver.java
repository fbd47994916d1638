/*
 * SMS broadcast receiver that joins the message parts, takes the first run of four to six digits,
 * and writes it into the activity's verification-code field.
 */
package com.obletec.bplusc.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 收到短信时取出其中的验证码(4到6位数字)填入验证码输入框
 */
class SmsReceiver extends BroadcastReceiver {

	final BindAccountActivity activity;

	SmsReceiver(BindAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		// Without extras or a code field there is nothing to fill, so the broadcast is ignored.
		if (extras == null || activity.verifyCodeInput == null) {
			return;
		}
		Object[] pdus = (Object[]) extras.get("pdus");
		if (pdus == null) {
			return;
		}
		StringBuilder body = new StringBuilder();
		// A long SMS comes in several parts, which are joined in order so a code split across
		// parts is still found.
		for (Object pdu : pdus) {
			body.append(SmsMessage.createFromPdu((byte[]) pdu).getMessageBody());
		}
		// The first match wins and is greedy up to six digits, so a body holding "1234567" yields
		// "123456", and one holding "12 3456" yields "3456".
		Matcher matcher = Pattern.compile("\\d{4,6}").matcher(body);
		if (matcher.find()) {
			activity.verifyCodeInput.setText(matcher.group());
		}
	}
}
