/*
 * Shows the activity's search tips in a list, one row per tip with a fixed icon, and colours each
 * place where the current keyword appears in the tip. It reads the row count and the row text
 * straight from the activity's tipsCount and tips fields, so those two must be updated together
 * before notifyDataSetChanged is called. SearchResultHandler does this after it parses a tips
 * reply. Rows are recycled through a TipsViewHolder kept as the view's tag.
 */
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
 * 提示词的Adapter
 */
class ActivityTipsAdapter extends BaseAdapter {
	final WebSearchActivity activity;

	ActivityTipsAdapter(WebSearchActivity webSearchActivity) {
		activity = webSearchActivity;
	}

	public int getCount() {
		// tipsCount must not exceed the size of tips, because getView reads tips by position.
		return activity.tipsCount;
	}

	public long getItemId(int position) {
		// Ids and items are not provided here, so click handlers such as TipsItemClickListener
		// read the tip from activity.tips by position.
		return 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TipsViewHolder holder = null;

		if (convertView == null) {
			holder = new TipsViewHolder(this);
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.web_search_tips_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.imageview);
			holder.text = (TextView) convertView
					.findViewById(R.id.smart_tips_text);
			convertView.setTag(holder);
		} else {
			holder = (TipsViewHolder) convertView.getTag();
		}

		String tmp = ((String) activity.tips.get(position)).toString();
		// The plain text is set first, so the row still shows the tip if the highlighting below
		// throws.
		holder.text.setText(tmp);

		try {			
			SpannableString spannableString = new SpannableString(tmp);
			
			// Pattern.quote makes the keyword match literally, so symbols in user input are not
			// read as regex syntax. For example, keyword "ab" in "abcab" colours characters 0–2
			// and 3–5.
			Pattern p = Pattern.compile(Pattern.quote(activity.keyword));
	    	Matcher m = p.matcher(spannableString);
	    	while (m.find()){
	    		int start = m.start();
		    	int end = m.end();
		    	spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fc6c21")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);     		
	    	}
	    	holder.text.setText(spannableString);
		} catch(Exception e) {
			Logger.error("WebSearchActivity", "tips match crash");
		}

		holder.icon.setBackgroundResource(R.drawable.smart_search);
		return convertView;
	}
}
