/*
 * Countdown for the resend-code button: on each tick it reports the remaining whole seconds to the
 * registration screen, and when time runs out it resets the button.
 */
package com.obletec.bplusc.layout;

import android.os.CountDownTimer;

/**
 * 重新获取验证码按钮的倒计时：每秒更新剩余秒数，结束后恢复按钮
 */
class VerifyCodeTimer extends CountDownTimer {

    final WLanRegister register;

    VerifyCodeTimer(WLanRegister register, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.register = register;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59,400 ms left is shown as 59.
        WLanRegister.showCountDownText(register, (int) (millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        WLanRegister.updateVerifyCodeButton(register, false);
    }
}
