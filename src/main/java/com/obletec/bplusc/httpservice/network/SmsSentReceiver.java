/*
 * Broadcast receiver for the sent-SMS action registered by SmsLoginHelper.registerSentReceiver; it
 * turns the broadcast's result code into the helper's send state. Success stores result code "0"
 * on the manager's SMS info, sets sendResult to 0 and reports the phone number, port and content
 * through the helper's shared params map. Any other code is stored as text, clears sendOk and sets
 * sendResult to 1, after an error report and a failure analytics event.
 */
package com.obletec.bplusc.httpservice.network;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.analytics.EventReporter;
import com.obletec.base.config.ReportParams;
import com.obletec.bplusc.login.SmsLoginManager;
import com.obletec.bplusc.util.ErrorCodes;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;

class SmsSentReceiver extends BroadcastReceiver {

    final SmsLoginHelper owner;
    final Context context;

    SmsSentReceiver(SmsLoginHelper helper, Context ctx) {
        owner = helper;
        context = ctx;
    }

    @Override
    public void onReceive(Context arg0, Intent arg1) {
        // getResultCode is the code the platform set for this sent broadcast; only RESULT_OK
        // counts as success.
        switch (this.getResultCode()) {
        case Activity.RESULT_OK:

            SmsLoginManager.getInstance().getSmsInfo().setResultCode("0");
            Logger.info("PhoneState", "send message OK!");

            owner.reportEvent("rate_messDL_sendMeS", "");
            // 错误上报
            String errorCode = ErrorCodes.codePrefix + (ErrorCodes.serviceCodeB + 8);
            // The to and content extras are read from the broadcast intent; when absent they
            // appear as null in the report text.
            String errorMessage = "send message Success,info, to :" + arg1.getStringExtra("to") + " #text :"
                    + arg1.getStringExtra("content") + " #resultCode" + this.getResultCode();
            ErrorReporter.getInstance().report(DeviceInfo.getContext(),
                    new ErrorInfo("Service", errorCode, null), null, errorMessage);
            owner.setSendResult(0);
            owner.reportSendSuccess();

            // 记录短信发送信息
            owner.params.put("phone_number", owner.getPhoneNumber());
            // Each success overwrites the same keys, next to the operator entry set by
            // sendLoginSms.
            owner.params.put("port", owner.phoneNumber);
            owner.params.put("sms_content", owner.smsContent);
            EventReporter.report(context, 210001L, owner.params, ReportParams.getDefault());
            break;

        default:
            // Failure codes are stored as decimal text, so a result code of 1 becomes "1"; the
            // same code goes to reportSendFailure.
            SmsLoginManager.getInstance().getSmsInfo().setResultCode("" + this.getResultCode());
            Logger.info("PhoneState", "send message failed!" + this.getResultCode());
            Logger.warn("LoginModel", "send message Failure,info, to :" + arg1.getStringExtra("to") + " #text :"
                    + arg1.getStringExtra("content"));

            owner.sendOk = false;

            // 错误上报
            String errorCode1 = ErrorCodes.codePrefix + (ErrorCodes.serviceCodeB + 9);
            String errorMessage1 = "send message Failure,info, to :" + arg1.getStringExtra("to") + " #text :"
                    + arg1.getStringExtra("content") + " #resultCode" + this.getResultCode();
            ErrorReporter.getInstance().report(DeviceInfo.getContext(),
                    new ErrorInfo("Service", errorCode1, null), null, errorMessage1);
            owner.reportSendFailure(String.valueOf(this.getResultCode()));
            owner.setSendResult(1);
            break;
        }
    }
}
