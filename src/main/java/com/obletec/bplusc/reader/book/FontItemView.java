/*
 * Builds one entry of the font list: a centred label whose name comes from a string array, with
 * separate switches for availability and for being the chosen font.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solraren.client.R;

/**
 * A font on the more-settings screen: its name, dimmed while the font is not installed (a tap
 * then leads to the font download), and marked when it is the font in use.
 */
class FontItemView extends LinearLayout {

    private final TextView nameView;

    /**
     * @param kind  0 the system font, 1 a font plugin, 2 a font plugin shown with its sample
     * @param index position of the font's name in reader_setting_fonts
     */
    FontItemView(Context context, int kind, int index) {
        super(context);
        setGravity(Gravity.CENTER);
        nameView = new TextView(context);
        // index must be within reader_setting_fonts, or the array lookup throws.
        nameView.setText(getResources().getStringArray(R.array.reader_setting_fonts)[index]);
        addView(nameView);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void setFontAvailable(boolean available) {
        // Half opacity marks a font that is not installed without hiding it.
        nameView.setAlpha(available ? 1f : 0.5f);
    }

    void setFontChecked(boolean checked) {
        // The selected state drives any state-list background, and the bold face marks the same
        // choice in the text.
        setSelected(checked);
        nameView.setTypeface(null, checked ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
    }
}
