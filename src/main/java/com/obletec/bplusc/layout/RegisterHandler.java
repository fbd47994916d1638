/*
 * Filters register-screen replies through WLanRegister.shouldHandleCode and hides the progress
 * dialog for the ones it keeps. It then turns arg1 into a string result code and hands lookups
 * with response data (110, 123) to handleCheckResult and the rest to handleResponseByCode.
 */
package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;

/**
 * 注册界面各请求的结果：当前页面不处理的结果丢弃；手机号查询(110，新接口下为手机号页的帐号检查119)和图片验证码(123)带应答数据，其余只看结果码
 */
class RegisterHandler extends Handler {

    final WLanRegister register;

    RegisterHandler(WLanRegister register) {
        this.register = register;
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        if (what == 119 && register.registerMode == RegisterMode.PHONE_NUMBER_REGISTER) {
            // 新接口下手机号用帐号检查(chkAccountInUse)查询，结果按手机号查询(110)处理
            what = 110;
        }
        // The 119 remapping runs first, so the phone-number case passes this filter as 110.
        if (!WLanRegister.shouldHandleCode(register, what)) {
            return;
        }
        register.dismissProgressDialog();
        String result = String.valueOf(msg.arg1);
        if (what == 110 || what == 123) {
            WLanRegister.handleCheckResult(register, result, what, msg.obj);
        } else {
            WLanRegister.handleResponseByCode(register, result, what);
        }
    }
}
