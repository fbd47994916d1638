/*
 * Gaining focus on a field after the user name starts a user-name check, only while the status is
 * still NOT_VERIFIED, so a running or finished check is never repeated.
 */
package com.obletec.bplusc.layout;

import android.view.View;

/**
 * 离开用户名输入框（验证码或密码框获得焦点）时，校验还未校验过的用户名
 */
class UsernameFocusListener implements View.OnFocusChangeListener {

    final WLanRegister register;

    UsernameFocusListener(WLanRegister register) {
        this.register = register;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && register.usernameCheckStatus == UsernameCheckStatus.NOT_VERIFIED) {
            register.checkUsernameInput();
        }
    }
}
