package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;

/**
 * 注册界面各请求的结果：当前页面不处理的结果丢弃；手机号查询(110)和图片验证码(123)带应答数据，其余只看结果码
 */
class RegisterHandler extends Handler {

    final WLanRegister register;

    RegisterHandler(WLanRegister register) {
        this.register = register;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!WLanRegister.access$6900(register, msg.what)) {
            return;
        }
        register.dismissProgressDialog();
        String result = String.valueOf(msg.arg1);
        if (msg.what == 110 || msg.what == 123) {
            WLanRegister.access$6500(register, result, msg.what, msg.obj);
        } else {
            WLanRegister.access$6400(register, result, msg.what);
        }
    }
}
