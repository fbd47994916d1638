/*
 * Routes login request results to LoginModel by the message's what code; most handlers get arg1 as
 * a string result code.
 */
package com.obletec.bplusc.login;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.data.ResponseData;

/**
 * 接收登录相关请求的结果，交给LoginModel处理
 */
class LoginResultHandler extends Handler {

    final LoginModel model;

    LoginResultHandler(LoginModel model) {
        this.model = model;
    }

    @Override
    public void handleMessage(Message msg) {
        // For example, arg1 0 becomes "0"; the string is built even for cases that do not use it.
        String code = String.valueOf(msg.arg1);
        switch (msg.what) {
        case 1: // 登录页图片下载完成
            // The rename runs only when arg2 is zero.
            if (msg.arg2 == 0) {
                model.renameLoginPageImage();
            }
            break;
        case 16: // authenticate4，obj的字符串形式是应答文件路径
            model.handleAuthenticateResult(code, msg.obj != null ? msg.obj.toString() : null);
            break;
        case 17: // getUserInfo
            model.handleTokenInfo(msg);
            break;
        case 18: // getToken
            model.handleGetToken(code, (ResponseData) msg.obj);
            break;
        case 29: // getDescriptions
            model.handleGetDescription(code, (ResponseData) msg.obj);
            break;
        case 116: // smsLoginInfoAck
            // This case passes the raw int rather than the string code.
            model.handleSmsFileResult(msg.arg1);
            break;
        case 126: // getLoginPage
            // The image download starts only when the page request returned 0.
            if (msg.arg1 == 0) {
                model.downloadLoginPageImage();
            }
            break;
        case 127: // getTouristInfo
            model.handleGetTouristInfo(code);
            break;
        // what values not listed here are ignored.
        default:
            break;
        }
    }
}
