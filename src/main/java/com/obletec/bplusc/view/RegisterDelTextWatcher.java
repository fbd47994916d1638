/*
 * Shows the delete icon on a RegisterEditTextWithDel while it holds text, next to the user-name
 * icon when there is one.
 */
package com.obletec.bplusc.view;

import android.text.Editable;
import android.text.TextWatcher;

class RegisterDelTextWatcher implements TextWatcher {

    final RegisterEditTextWithDel editText;

    RegisterDelTextWatcher(RegisterEditTextWithDel owner) {
        editText = owner;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The delete icon goes in the fourth slot when there is a user-name icon, and in the third
        // slot when there is not.
        if (editText.userNameIcon != null) {
            editText.setDrawables(editText.userNameIcon, null, null, editText.deleteIcon);
        } else {
            editText.setDrawables(null, null, editText.deleteIcon, null);
        }

        int length = s.length();
        // Empty text clears every icon and overrides the call above, so deleting the last
        // character hides all icons.
        if (length <= 0) {
            editText.setDrawables(null, null, null, null);
        }
    }
}
