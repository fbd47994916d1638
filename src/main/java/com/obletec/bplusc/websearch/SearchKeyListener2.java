/*
 * Starts a search from the title bar's input when Enter is pressed. The text is stored as the
 * title's keyword, and empty input brings up a toast instead of calling startSearch.
 */
package com.obletec.bplusc.websearch;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.util.StringUtil;
import com.solraren.client.R;

class SearchKeyListener2 implements View.OnKeyListener
{
    final WebSearchResultTitle title;

    SearchKeyListener2(WebSearchResultTitle param)
    {
        title = param;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // If the event is a key-down event on the "enter" button
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            title.keyword = title.searchInput.getText().toString();
            if (StringUtil.isEmpty(title.keyword)) {
                Toast.makeText(title.context, R.string.no_search_text, Toast.LENGTH_SHORT).show();
            } else {	
				WebSearchResultTitle.startSearch(title, title.keyword);
			}
        }
        // Returning false lets the Enter key continue to the view's default handling.
        return false;
    }
}
