package com.obletec.bplusc.websearch;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.client.R;

import com.obletec.bplusc.util.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders tip rows the same way as the activity's tips adapter, but reads tipsCount, tips, keyword
 * and context from a WebSearchResultTitle. The row count comes from owner.tipsCount, so it must
 * not exceed the size of owner.tips.
 */
class WebSearchTitleTipsAdapter extends BaseAdapter {
	final WebSearchResultTitle owner;

	WebSearchTitleTipsAdapter(WebSearchResultTitle webSearchResultTitle) {
		owner = webSearchResultTitle;
	}

	public int getCount() {
		return owner.tipsCount;
	}

	public long getItemId(int position) {
		// Ids and items are not provided, so callers must read tips from owner.tips by position.
		return 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TipsViewHolder holder = null;

		if (convertView == null) {
			holder = new TipsViewHolder(this);
			// Inflating with a null parent ignores the root layout's own parameters. The ListView
			// assigns its default parameters instead.
			convertView = LayoutInflater.from(owner.context).inflate(
					R.layout.web_search_tips_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.imageview);
			holder.text = (TextView) convertView
					.findViewById(R.id.smart_tips_text);
			convertView.setTag(holder);
		} else {
			holder = (TipsViewHolder) convertView.getTag();
		}

		try {
			// The lookup, the highlighting and setText all sit in one try block, so if any of them
			// throws, the row's text is not set and the failure is logged.
			String tmp = ((String) owner.tips.get(position)).toString();
	    	SpannableString  spannableString = new SpannableString(tmp);
	    	
	    	// The quoted pattern matches the keyword literally. For example, keyword "a.b" matches
	    	// only "a.b", not "axb".
	    	Pattern p = Pattern.compile(Pattern.quote(owner.keyword));
	    	Matcher m = p.matcher(spannableString);
	    	while (m.find()){
	    		int start = m.start();
		    	int end = m.end();
		    	spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fc6c21")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);     		
	    	}
	    	holder.text.setText(spannableString);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("WebSearchResultTitle", "tips text crash");
		}
		
		holder.icon.setBackgroundResource(R.drawable.smart_search);
		return convertView;
	}
}
