/*
 * Runs each step of the SMS-login token poll on the given looper's thread. Each message either
 * sends the pending login SMS or issues one getToken request through the model's presenter. The
 * model's cancelled flag, retry counter and request type are shared with the code that posts these
 * messages.
 */
package com.obletec.bplusc.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.httpservice.network.SmsLoginHelper;
import com.obletec.bplusc.preferences.AppConfig;

/**
 * 短信登录取Token：还没发登录短信时先发短信（发出1分钟后DelayedLoginTask再次进来），否则发getToken请求
 */
class TokenPollHandler extends Handler {

    final LoginModel model;

    TokenPollHandler(LoginModel model, Looper looper) {
        super(looper);
        this.model = model;
    }

    @Override
    public void handleMessage(Message msg) {
        // Once the model is cancelled, queued messages do nothing, so no SMS or request goes out
        // after cancellation.
        if (model.cancelled) {
            return;
        }
        SmsLoginHelper helper = SmsLoginHelper.getInstance();
        if (helper.isSendPending()) {
            // The flag is cleared before sending, so the next message goes on to the token request
            // instead of sending the SMS again.
            helper.clearSendPending();
            helper.sendLoginSms(model.context);
            return;
        }
        model.reportTokenRequest();
        // Each getToken request counts as one retry in the model's counter.
        model.retryCount++;
        Bundle bundle = new Bundle();
        bundle.putString("simsi", helper.getSimsi());
        bundle.putString("random", AppConfig.getRandom());
        bundle.putInt("type", model.tokenRequestType);
        model.tokenPresenter.sendRequest(bundle);
    }
}
