/*
 * Adds page text, a seek bar and a night button below the mode row of AbsScrollableIndicatorBar.
 * currentPage and totalPages hold the page state, and the seek bar runs from 0 to maxProgress.
 * Seek changes go to a ProgressSeekListener and night-button clicks to a ToggleNightModeListener.
 * Both are built with this bar, so its package-visible fields and helpers are open to them.
 */
package com.obletec.bplusc.reader.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.Analytics;
import com.solraren.client.R;

/**
 * Page indicator bar of the comic and magazine readers: a seek bar over the pages with the page
 * number, a day/night button and the flip mode choices. Dragging to a page goes to the
 * PageChangeListener when the drag ends.
 */
public class ScrollableIndicatorBar extends AbsScrollableIndicatorBar {

    final Context context;

    /** "2" comics, "3" magazines. */
    String contentType;

    /**
     * 1-based; jumpToPage keeps it within 1..totalPages.
     */
    int currentPage = 1;

    int totalPages = 1;

    /**
     * The seek range is fixed at 0..100, whatever the page count.
     */
    final int maxProgress = 100;

    int lastProgress;

    /** Night mode switched on only while dragging (dark pages). */
    boolean tempNightMode;

    PageChangeListener pageChangeListener;

    private final SeekBar seekBar;

    private final TextView pageText;

    private final ImageView nightButton;

    public ScrollableIndicatorBar(Context context) {
        super(context);
        this.context = context;
        pageText = new TextView(context);
        addView(pageText);
        seekBar = new SeekBar(context);
        seekBar.setMax(maxProgress);
        seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this, true));
        addView(seekBar);
        nightButton = new ImageView(context);
        nightButton.setOnClickListener(new ToggleNightModeListener(this));
        addView(nightButton);
        updateNightMode(AppConfig.isNightMode());
        // Shows "1/1" until the page state changes.
        updatePageInfo();
    }

    public void setPageChangeListener(PageChangeListener listener) {
        pageChangeListener = listener;
    }

    /** Moves the bar to a page; animate moves the thumb too. */
    void jumpToPage(int page, boolean animate) {
        // Clamped: with 10 pages, 0 becomes 1 and 12 becomes 10.
        currentPage = Math.max(1, Math.min(totalPages, page));
        // Without animate only the text changes; the thumb stays where it is.
        if (animate) {
            // Integer math: page 6 of 10 gives 50, and the last page gives 90, never 100.
            seekBar.setProgress((currentPage - 1) * maxProgress / totalPages);
        }
        updatePageInfo();
    }

    /** The thumb is at progress (of maxProgress); offset moves the page text along with it. */
    void updateIndicator(int progress, int offset) {
        // Linear across the free width; e.g. bar 500, text 100, progress 50 puts the text at 200
        // before the offset is added.
        pageText.setTranslationX((float) progress / maxProgress * (getWidth() - pageText.getWidth()) + offset);
    }

    void updatePageInfo() {
        pageText.setText(currentPage + "/" + totalPages);
    }

    void updateNightMode(boolean night) {
        nightButton.setImageResource(night ? R.drawable.night : R.drawable.day);
    }

    void recordEvent(String event, String value) {
        Analytics.onEvent(context, event, value);
    }
}
