/*
 * Builds a row of three equal-width buttons for share, note and copy, coloured for day or night
 * mode when the bar is built. Each button's click listener is given this bar and reports back
 * through performAction. performAction hands the action to the one registered
 * ShareToolBarActionListener. Every button also gets its own ShareToolBarTouchListener.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obletec.bplusc.preferences.AppConfig;
import com.solraren.client.R;

/**
 * Tools for the text selected on a page: share, note, copy. Hidden until a selection is made.
 */
public class ShareToolBar extends LinearLayout {

    int normalTextColor;

    /** Notes need a selection on one page of an online book. */
    boolean noteEnabled = true;

    private ShareToolBarActionListener actionListener;

    public ShareToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This must be set before the buttons are added, because addButton reads it. The colour
        // stays as chosen at construction even if night mode changes later.
        normalTextColor = getResources().getColor(AppConfig.isNightMode()
                ? R.color.booklist_title_click_night_color : R.color.bookreader_title_color);
        addButton(R.string.reader_share_share, new ShareToolBarShareListener(this));
        addButton(R.string.reader_share_note, new ShareToolBarNoteListener(this));
        addButton(R.string.reader_share_copy, new ShareToolBarCopyListener(this));
    }

    private void addButton(int text, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(normalTextColor);
        button.setOnClickListener(listener);
        button.setOnTouchListener(new ShareToolBarTouchListener(this));
        // Width 0 with weight 1 splits the row equally among the buttons.
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    void setActionListener(ShareToolBarActionListener listener) {
        actionListener = listener;
    }

    void performAction(ShareToolBarAction action) {
        if (actionListener != null) {
            actionListener.onToolBarAction(action);
        }
    }
}
