/*
 * Builds the sleep-timer panel with six buttons for 10, 20, 30, 60, 90 and 120 minutes. Each
 * button is sized to a third of the usable screen width. Every button carries a ChapterLoadResult
 * tag and shares one SleepTimerClickListener, which reads the duration fields here and hands them
 * to RadioFMService. setTimerLabel first calls resetTimers to restore every minute label and the
 * normal colour, then shows the remaining time on the active button and highlights it. The
 * constructor runs computeSizes before init because init applies the computed sizes.
 */
package com.obletec.bplusc.reader.fm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.listeningbook.DurationFormatter;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.solraren.client.R;

public class SleepTimerView extends LinearLayout {
	private Context       context = null;
	private LayoutInflater inflater;
	
	/**
	 * Durations in milliseconds, package-visible for SleepTimerClickListener. 10 * 60 * 1000 =
	 * 600000, and the largest, 7200000, stays within int range before widening to long.
	 */
	long duration10Millis = 10 * 60 * 1000;
	long duration20Millis = 20 * 60 * 1000;
	long duration30Millis = 30 * 60 * 1000; 
	long duration60Millis = 60 * 60 * 1000;
	long duration90Millis = 90 * 60 * 1000;
	long duration120Millis = 120 * 60 * 1000;
	
	private RelativeLayout timer10Button;
	private TextView timer10Text;
	
	private RelativeLayout timer20Button;
	private TextView timer20Text;
	
	private RelativeLayout timer30Button;
	private TextView timer30Text;
	
	private RelativeLayout timer60Button;
	private TextView timer60Text;
	
	private RelativeLayout timer90Button;
	private TextView timer90Text;
	
	private RelativeLayout timer120Button;
	private TextView timer120Text;
	
	/**
	 * The bottom anchor image, positioned from the screen width in init.
	 */
	private ImageView anchorBottom;
	
	private int buttonWidth = 0;
	private int buttonHeight = 0;
	private int screenWidth = 0;
	
	/**
	 * Built during field initialisation, before the constructor body runs, so it already exists
	 * when init attaches it.
	 */
	private OnClickListener clickListener = new SleepTimerClickListener(this);
		
	public SleepTimerView(Context context) {
		super(context);
		this.context = context;
		computeSizes(context);
		init();
	}
	
	private void computeSizes(Context ctx) {
		// The width is the screen width minus two margins and two dividers; the float is truncated
		// to int before the integer division by 3. A 1080-pixel screen with 20-pixel margins and
		// 1-pixel dividers gives 1038 / 3 = 346, so the height is 346 * 7 / 10 = 242.
		screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
		buttonWidth = (int) (1.0f * screenWidth - ctx.getResources()
				.getDimension(R.dimen.listening_book_timer_button_margin) * 2 - ctx
				.getResources().getDimension(R.dimen.listening_book_divider_height) * 2)
				/ 3;
		buttonHeight = buttonWidth * 7 / 10;
	}
	
	private void init() {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.listenbook_timer, this);
		
		ImageView topAnchor = (ImageView) root.findViewById(R.id.popup_anchor);
		// Only the bottom anchor is used in this panel, so the top one is hidden.
		topAnchor.setVisibility(View.GONE);
		
		timer10Button = (RelativeLayout) root.findViewById(R.id.timer10); 
		timer20Button = (RelativeLayout) root.findViewById(R.id.timer20);
		timer30Button = (RelativeLayout) root.findViewById(R.id.timer30);
		timer60Button = (RelativeLayout) root.findViewById(R.id.timer60);
		timer90Button = (RelativeLayout) root.findViewById(R.id.timer90);
		timer120Button = (RelativeLayout) root.findViewById(R.id.timer120);
		
		timer10Text = (TextView) root.findViewById(R.id.timer10_text);
		timer20Text = (TextView) root.findViewById(R.id.timer20_text); 
		timer30Text = (TextView) root.findViewById(R.id.timer30_text);
		timer60Text = (TextView) root.findViewById(R.id.timer60_text);
		timer90Text = (TextView) root.findViewById(R.id.timer90_text);
		timer120Text = (TextView) root.findViewById(R.id.timer120_text);
		
		anchorBottom = (ImageView) root.findViewById(R.id.popup_anchor_bottom);
		
		anchorBottom.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lpAnchorBottom = (RelativeLayout.LayoutParams) anchorBottom.getLayoutParams();
		// The right margin is a tenth of the screen width, computed by integer division, less half
		// the anchor width. For example, 1080 / 10 = 108, minus 12 for a 24-pixel anchor, gives
		// 96.
		lpAnchorBottom.setMargins(0, 0, (int) (screenWidth /10 
				- context.getResources().getDimension(R.dimen.popup_anchor_bottom_width) / 2), 0);
		
		anchorBottom.setLayoutParams(lpAnchorBottom);
		
		// Every button gets the same computed size. The cast needs the inflated layout to give
		// RelativeLayout params.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) timer10Button.getLayoutParams();
		lp.width = buttonWidth;
		lp.height = buttonHeight;
		timer10Button.setLayoutParams(lp);
		
		lp = (RelativeLayout.LayoutParams) timer20Button.getLayoutParams();
		lp.width = buttonWidth;
		lp.height = buttonHeight;
		timer20Button.setLayoutParams(lp);
		
		lp = (RelativeLayout.LayoutParams) timer30Button.getLayoutParams();
		lp.width = buttonWidth;
		lp.height = buttonHeight;
		timer30Button.setLayoutParams(lp);
		
		lp = (RelativeLayout.LayoutParams) timer60Button.getLayoutParams();
		lp.width = buttonWidth;
		lp.height = buttonHeight;
		timer60Button.setLayoutParams(lp);
		
		lp = (RelativeLayout.LayoutParams) timer90Button.getLayoutParams();
		lp.width = buttonWidth;
		lp.height = buttonHeight;
		timer90Button.setLayoutParams(lp);
		
		lp = (RelativeLayout.LayoutParams) timer120Button.getLayoutParams();
		lp.width = buttonWidth;
		lp.height = buttonHeight;
		timer120Button.setLayoutParams(lp);
		
		// The tags identify each button to the shared listener and must match the cases in
		// SleepTimerClickListener.
		timer10Button.setTag(ChapterLoadResult.TIMER10);
		timer20Button.setTag(ChapterLoadResult.TIMER20);
		timer30Button.setTag(ChapterLoadResult.TIMER30);
		timer60Button.setTag(ChapterLoadResult.TIMER60);
		timer90Button.setTag(ChapterLoadResult.TIMER90);
		timer120Button.setTag(ChapterLoadResult.TIMER120);
		
		timer10Button.setOnClickListener(clickListener);
		timer20Button.setOnClickListener(clickListener);
		timer30Button.setOnClickListener(clickListener);
		timer60Button.setOnClickListener(clickListener);
		timer90Button.setOnClickListener(clickListener);
		timer120Button.setOnClickListener(clickListener);
		
	}
	
	/**
	 * The milliseconds are turned into whole seconds for DurationFormatter, so 90500 becomes 90. A
	 * null type returns after the reset, leaving every button in its default state.
	 */
	public void setTimerLabel(ChapterLoadResult type, long durationMillis) {
		resetTimers();
		
		if (type == null) {
			return;
		}
		
		switch(type) {
		case TIMER10:
			timer10Text.setText(DurationFormatter.format(durationMillis / 1000));
			timer10Button.setBackgroundColor(ColorUtil.getColor(R.color.booklist_title_click_color));
			break;
		case TIMER20:
			timer20Text.setText(DurationFormatter.format(durationMillis / 1000));
			timer20Button.setBackgroundColor(ColorUtil.getColor(R.color.booklist_title_click_color));
			break;
		case TIMER30:
			timer30Text.setText(DurationFormatter.format(durationMillis / 1000));
			timer30Button.setBackgroundColor(ColorUtil.getColor(R.color.booklist_title_click_color));
			break;
		case TIMER60:
			timer60Text.setText(DurationFormatter.format(durationMillis / 1000));
			timer60Button.setBackgroundColor(ColorUtil.getColor(R.color.booklist_title_click_color));
			break;
		case TIMER90:
			timer90Text.setText(DurationFormatter.format(durationMillis / 1000));
			timer90Button.setBackgroundColor(ColorUtil.getColor(R.color.booklist_title_click_color));
			break;
		case TIMER120:
			timer120Text.setText(DurationFormatter.format(durationMillis / 1000));
			timer120Button.setBackgroundColor(ColorUtil.getColor(R.color.booklist_title_click_color));
			break;
		default:	
			break;
		}
		
	}
	
	/**
	 * Restores the minute labels and the normal background on all six buttons. Because
	 * setTimerLabel calls this first, at most one button stays highlighted.
	 */
	public void resetTimers() {
		timer10Text.setText("10");
		timer20Text.setText("20");
		timer30Text.setText("30");
		timer60Text.setText("60");
		timer90Text.setText("90");
		timer120Text.setText("120");
		
		timer10Button.setBackgroundColor(ColorUtil.getColor(R.color.booklist_title_text_color));
		timer20Button.setBackgroundColor(ColorUtil.getColor(R.color.booklist_title_text_color));
		timer30Button.setBackgroundColor(ColorUtil.getColor(R.color.booklist_title_text_color));
		timer60Button.setBackgroundColor(ColorUtil.getColor(R.color.booklist_title_text_color));
		timer90Button.setBackgroundColor(ColorUtil.getColor(R.color.booklist_title_text_color));
		timer120Button.setBackgroundColor(ColorUtil.getColor(R.color.booklist_title_text_color));	

	}

}
