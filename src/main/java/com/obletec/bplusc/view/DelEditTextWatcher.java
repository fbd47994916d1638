/*
 * Updates the icons, gravity and padding of a NewEditTextWithDel after every text change; the
 * other two callbacks do nothing.
 */
package com.obletec.bplusc.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;

class DelEditTextWatcher implements TextWatcher {
    final NewEditTextWithDel editText;

    DelEditTextWatcher(NewEditTextWithDel view) {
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
            editText.setDrawablesWithFlag(editText.leftIcon, null, null, null, true);
        } else {
            editText.setDrawablesWithFlag(null, null, null, null, false);
            editText.setGravity(Gravity.LEFT);
            editText.setGravity(Gravity.CENTER_VERTICAL);

            // Padding is in pixels and keyed on screen width. Exactly 1440 gets 25 on the left,
            // widths up to 480 get 25 left and 8 right, and any other width, for example 720, gets
            // 15 on the left.
            if (editText.displayMetrics.widthPixels == 1440) {
                editText.setPadding(25, 0, 0, 0);

            } else if (editText.displayMetrics.widthPixels <= 480) {
                editText.setPadding(25, 0, 8, 0);

            } else {
                editText.setPadding(15, 0, 0, 0);
            }
        }
    }
}
