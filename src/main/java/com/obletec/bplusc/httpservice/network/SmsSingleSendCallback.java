/*
 * Send callback for sendShortSms, matching the multipart one: c is empty, and d hands the number
 * and text to startSmsActivity.
 */
package com.obletec.bplusc.httpservice.network;

import android.content.Context;

import cn.emagsoftware.sms.receiver.SmsSendCallback;

class SmsSingleSendCallback extends SmsSendCallback {

    final SmsLoginHelper owner;

    SmsSingleSendCallback(SmsLoginHelper helper, Context ctx) {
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
