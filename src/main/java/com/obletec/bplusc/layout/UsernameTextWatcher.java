/*
 * Text watcher on the user-name field: after every edit it resets the screen's check status, so a
 * name that was already checked has to be checked again.
 */
package com.obletec.bplusc.layout;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 用户名改动后需要重新校验
 */
class UsernameTextWatcher implements TextWatcher {

    final WLanRegister register;

    UsernameTextWatcher(WLanRegister register) {
        this.register = register;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // afterTextChanged runs once per edit, including text set from code.
        register.resetUsernameCheckStatus();
    }
}
