/*
 * For a zero arg1 only, passes the reply's req_id to LoginModel for the success broadcast; it
 * always returns true, so every message counts as handled.
 */
package com.obletec.bplusc.login;

import android.os.Handler;
import android.os.Message;

/**
 * 推荐消息请求成功后广播GET_RECOMMENDMSG_SUCCESS（带应答的req_id）
 */
class RecommendCallback implements Handler.Callback {

    final LoginModel model;

    RecommendCallback(LoginModel model) {
        this.model = model;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.arg1 == 0) {
            model.sendRecommendBroadcast(msg.getData().getLong("req_id"));
        }
        return true;
    }
}
