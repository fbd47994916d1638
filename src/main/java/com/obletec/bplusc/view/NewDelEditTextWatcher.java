/*
 * After every edit, resets the compound drawables of a NewEditTextWithDel to the left icon alone,
 * or to none when there is no left icon. This watcher never sets a delete icon, whatever the text.
 */
package com.obletec.bplusc.view;

import android.text.Editable;
import android.text.TextWatcher;

class NewDelEditTextWatcher implements TextWatcher {
    final NewEditTextWithDel editText;

    NewDelEditTextWatcher(NewEditTextWithDel view) {
        editText = view;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (editText.leftIcon != null) {
            editText.setDrawables(editText.leftIcon, null, null, null);
        } else {
            editText.setDrawables(null, null, null, null);
        }
    }

}
