/*
 * Listens for incoming SMS broadcasts and copies the first six-digit run found in a message body
 * into the registration screen's code field, only while that screen is on its code-entry page.
 */
package com.obletec.bplusc.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 收到短信时取出其中的6位验证码，填入验证码输入框
 */
class SmsReceiver extends BroadcastReceiver {

    final WLanRegister register;

    SmsReceiver(WLanRegister register) {
        this.register = register;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Broadcasts with any other action, or with no extras, are ignored.
        if (bundle == null || !"android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
            return;
        }
        // pdus holds one raw PDU per message part, and each part is decoded and searched on its
        // own.
        Object[] pdus = (Object[]) bundle.get("pdus");
        if (pdus == null) {
            return;
        }
        Pattern pattern = Pattern.compile(VerificationCode.MATCHES_PATTERN);
        for (Object pdu : pdus) {
            String body = SmsMessage.createFromPdu((byte[]) pdu).getMessageBody();
            if (body == null) {
                continue;
            }
            Matcher matcher = pattern.matcher(body);
            // A match found while the screen is on another page, or when it has no code field, is
            // skipped and the next part is tried. With MATCHES_PATTERN, the body "code 482913 is
            // valid" fills in 482913, while "1234567" yields nothing.
            if (matcher.find() && register.registerMode == RegisterMode.VERIFICATION_CODE
                    && register.verifyCodeInput != null) {
                register.verifyCodeInput.setText(matcher.group());
                // Stops after the first filled code, so later parts cannot overwrite it.
                return;
            }
        }
    }
}
