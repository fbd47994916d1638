/*
 * Handles the search button: it hides the soft keyboard and stores the typed text as the popup's
 * keyword. If the keyword isn't blank, it opens WebSearchResultPage with the keyword, a channel
 * and a web search URL, saves the search history and records an analytics event. A blank keyword
 * only shows a toast.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.websearch.WebSearchResultPage;
import com.solraren.client.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 搜索按钮点击监听器
 * 
 */
class SearchClickListener implements View.OnClickListener {
	final LocalSearchBarPopup owner;

	@SuppressWarnings("synthetic-access")
	SearchClickListener(LocalSearchBarPopup localSearchBarPopup) {
		owner = localSearchBarPopup;
	}

	@Override
	@SuppressWarnings("synthetic-access")
	public void onClick(View v) {
		Analytics.recordTime("time_searchResult_load");
		
		InputMethodManager inputMethodMg = (InputMethodManager) owner.context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodMg.hideSoftInputFromWindow(owner.searchEdit.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		owner.keyword = owner.searchEdit.getText().toString();
		if (!StringUtil.isBlank(owner.keyword)) {
			// 获取Web Search请求页面URL
			String webSearchUrl = "";
			try {
				// The keyword is URL-encoded as UTF-8, so "a b" becomes "a+b"; Java always
				// supports UTF-8, so the catch leaving the URL empty does not run in practice.
				webSearchUrl = "http://wap.reader.example/rbc/p/t_search.jsp?&kw="
						+ URLEncoder.encode(owner.keyword, "UTF-8") + "&ot=1&it=1&st=6&vt=3";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// 携带参数跳转到Web搜索页面
			Intent webSearchIntent = new Intent(owner.context, WebSearchResultPage.class);
			webSearchIntent.putExtra("Keyword", owner.keyword);
			webSearchIntent.putExtra("channel", "1");
			webSearchIntent.putExtra("URL", webSearchUrl);
			owner.context.startActivity(webSearchIntent);
			// History is saved after the activity is started, using the keyword already stored on
			// the owner.
			owner.saveHistory();
			
			// 统计
			Analytics.recordEvent(owner.context, "bookshelf_searchResult_clickExploreBookstore");
		} else {
			Toast.makeText(owner.context, R.string.no_search_text, Toast.LENGTH_SHORT).show();
		}
	}
}
