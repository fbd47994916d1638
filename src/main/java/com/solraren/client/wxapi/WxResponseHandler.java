/*
 * Runs WeChat login as a chain of three calls on this Handler's thread. Each reply from
 * WxRequestTask is parsed into the activity, and the next call starts through activity.authHelper
 * with activity.authHandler as its reply target. msg.what is a WxRequestType ordinal, so cases 0,
 * 1 and 2 mean ACCESS_TOKEN, REFRESH_TOKEN and USERINFO and must follow the enum order.
 */
package com.solraren.client.wxapi;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.util.Logger;

class WxResponseHandler extends Handler {
    
    final WXEntryActivity activity;
    
    WxResponseHandler(WXEntryActivity entryActivity) {
        activity = entryActivity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Null when the GET failed; it goes to the parse methods unchanged.
        String response = msg.getData().getString("response");
        Logger.info(activity.logTag, "response type is " + WxRequestType.values()[msg.what]);
        switch (msg.what) {
        case 0:
            activity.parseAuthResponse(response);
            activity.authHelper.requestRefreshToken(activity.refreshToken, activity.authHandler);
            break;
        case 1:
            activity.parseAuthResponse(response);
            activity.authHelper.requestUserInfo(activity.accessToken, activity.openId, activity.authHandler);
            break;
        case 2:
            activity.parseUserInfoResponse(response);
            activity.sendLoginResult();
            break;
        default:
            break;
        }
    }
}
