/*
 * Send callback used by sendSmsMessage: c does nothing, and d opens the SMS compose screen
 * prefilled through the owning SmsLoginHelper.
 */
package com.obletec.bplusc.httpservice.network;

import android.content.Context;

import cn.emagsoftware.sms.receiver.SmsSendCallback;

class SmsMultipartSendCallback extends SmsSendCallback {

    final SmsLoginHelper owner;

    SmsMultipartSendCallback(SmsLoginHelper helper, Context ctx) {
        super(ctx);
        owner = helper;
    }

    @Override
    public void c(String phoneNum, String content) {
    }

    @Override
    public void d(String phoneNum, String content) {
        owner.startSmsActivity(phoneNum, content);
    }

}
