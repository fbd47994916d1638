/*
 * Keeps the title bar's buttons in step with the search input after each edit. Empty text shows
 * the voice button, hides the clear button and resets the keyword. Non-empty text swaps the two
 * buttons and shows the hint view.
 */
package com.obletec.bplusc.websearch;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.obletec.bplusc.util.StringUtil;

class SearchTextWatcher2 implements TextWatcher
{
    final WebSearchResultTitle title;

    SearchTextWatcher2(WebSearchResultTitle param)
    {
        title = param;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (StringUtil.isEmpty(title.searchInput.getText().toString())) {
            title.voiceButton.setVisibility(View.VISIBLE);
            title.clearButton.setVisibility(View.GONE);
            // The keyword is only cleared here. Non-empty text does not update it, because
            // SearchKeyListener2 reads the input when Enter is pressed.
            title.keyword = "";
        } else 
        {
            title.voiceButton.setVisibility(View.GONE);
            title.clearButton.setVisibility(View.VISIBLE);
            // The hint view is only ever made visible here, never hidden.
            title.hintView.setVisibility(View.VISIBLE);
        }
        // Called after both branches, once the visibility changes are in place.
        title.updateButtons();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
