/*
 * Bound to a WLanRegister; after any edit of the watched text it resets the register screen's
 * passwordInvalid flag, while the before-change and on-change callbacks do nothing.
 */
package com.obletec.bplusc.layout;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 密码重新输入后清除上次的密码无效标记
 */
class PasswordTextWatcher implements TextWatcher {

    final WLanRegister register;

    PasswordTextWatcher(WLanRegister register) {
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
        register.passwordInvalid = false;
    }
}
