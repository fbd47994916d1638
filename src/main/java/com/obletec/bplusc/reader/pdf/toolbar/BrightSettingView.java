/*
 * A vertical panel with a caption and a seek bar for brightness; callers attach their own change
 * listener and push the current value into the bar.
 */
package com.obletec.bplusc.reader.pdf.toolbar;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solraren.client.R;

/**
 * 亮度弹出框：0到255的亮度进度条
 */
public class BrightSettingView extends LinearLayout {

	private final SeekBar seekBar;

	public BrightSettingView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(0xEE333333);
		TextView title = new TextView(context);
		title.setText(R.string.pdf_menu_bright);
		title.setTextColor(0xFFFFFFFF);
		addView(title);
		seekBar = new SeekBar(context);
		// Progress runs from 0 to 255, and SeekBar clamps any value given to setBrightness into
		// that range.
		seekBar.setMax(255);
		addView(seekBar);
	}

	public void setListener(SeekBar.OnSeekBarChangeListener listener) {
		seekBar.setOnSeekBarChangeListener(listener);
	}

	public void setBrightness(int brightness) {
		seekBar.setProgress(brightness);
	}
}
