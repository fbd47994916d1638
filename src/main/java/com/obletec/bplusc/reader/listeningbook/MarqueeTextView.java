/*
 * Makes a single-line text view that scrolls its text endlessly, since a repeat limit of -1 means
 * repeat forever.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line title that scrolls without needing the focus.
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A single line with marquee ellipsizing is what makes the text scroll instead of
		// wrapping.
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * The marquee only runs in a focused TextView, so this one always reports focus.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
