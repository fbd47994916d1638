/*
 * Compound view whose three buttons choose the search type, inflated from web_search_choice_item.
 * A press can do two independent things. If the view was built with a WebSearchActivity as
 * context, it starts a search with the button's text and type code and then closes the activity's
 * popup. If a ChoiceListener is set, it reports the button's ChapterLoadResult tag. Both, either
 * or neither can run, depending on the context and on the listener.
 */
package com.obletec.bplusc.websearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obletec.bplusc.reader.ChapterLoadResult;
import com.solraren.client.R;

/**
 * 搜索类型的选择组合类
 * @Description: 搜索类型有全部、书籍、作者三种类型
 *
 */
public class SearchChoiceView extends RelativeLayout implements
		View.OnClickListener {
	public Button allButton;
	public Button bookButton;
	public Button authorButton;
	private ChoiceListener listener;
	/**
	 * Type codes passed to startSearch for the all, book and author buttons, in that order.
	 */
	private final String allType = "6";
	private final String bookType = "1";
	private final String authorType = "2";
	private String selectedText;
	/**
	 * True only when the constructor's context is a WebSearchActivity. Every use of activity is
	 * guarded by this flag.
	 */
	private Boolean attached;
	private WebSearchActivity activity;

	public SearchChoiceView(Context context) {
		super(context);
		initViews(context);
		attached = false; 
		if (context instanceof WebSearchActivity) {
			activity = (WebSearchActivity) context;
			attached = true;
		}
	}

	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.web_search_choice_item, this);

		allButton = (Button) findViewById(R.id.all_button);
		bookButton = (Button) findViewById(R.id.book_button);
		authorButton = (Button) findViewById(R.id.author_button);

		// onClick casts these tags back to ChapterLoadResult, so they must stay of that type.
		allButton.setTag(ChapterLoadResult.ALLCHOICEBUTTON);
		bookButton.setTag(ChapterLoadResult.BOOKBUTTON);
		authorButton.setTag(ChapterLoadResult.AUTHORBUTTON);

		allButton.setOnClickListener(this);
		bookButton.setOnClickListener(this);
		authorButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_button:
			selectedText = allButton.getText().toString();
			if (attached) {
				activity.startSearch(selectedText, allType);
				// When attached, this needs activity.popupWindow to be set, because it is
				// dismissed and then cleared here.
				activity.popupWindow.dismiss();
				activity.popupWindow = null;
			}
			if (listener != null) {
				listener.onChoiceSelected((ChapterLoadResult) v.getTag());
			}
			break;
		case R.id.book_button:
			selectedText = bookButton.getText().toString();
			if (attached) {
				activity.startSearch(selectedText, bookType);
				activity.popupWindow.dismiss();
				activity.popupWindow = null;
			}
			if (listener != null) {
				listener.onChoiceSelected((ChapterLoadResult) v.getTag());
			}
			break;
		case R.id.author_button:
			selectedText = authorButton.getText().toString();
			if (attached) {
				activity.startSearch(selectedText, authorType);
				activity.popupWindow.dismiss();
				activity.popupWindow = null;
			}
			if (listener != null) {
				listener.onChoiceSelected((ChapterLoadResult) v.getTag());
			}
			break;
		}
	}

	public void setChoiceListener(ChoiceListener listener) {
		this.listener = listener;
	}
}
