/*
 * Builds a horizontal RadioGroup of four page-flip modes as the first row of a vertical bar that
 * subclasses extend. Each button gets a fixed id and a ChapterLoadResult tag for its mode. One
 * ModeGroupCheckListener, built with this bar, watches the group, and actionListener is where a
 * chosen mode is to be reported.
 */
package com.obletec.bplusc.reader.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obletec.bplusc.reader.ChapterLoadResult;
import com.solraren.client.R;

/**
 * Base of the page indicator bar of the comic and magazine readers: the page flip mode choices
 * (none, smooth, simulate, translate), reported to the ButtonActionListener.
 */
public abstract class AbsScrollableIndicatorBar extends LinearLayout {

    /**
     * Package-visible; null until setActionListener is called.
     */
    ButtonActionListener actionListener;

    final RadioButton noneModeButton;

    final RadioButton smoothModeButton;

    final RadioButton simulateModeButton;

    final RadioButton translateModeButton;

    protected AbsScrollableIndicatorBar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        RadioGroup modes = new RadioGroup(context);
        modes.setOrientation(HORIZONTAL);
        // The buttons appear in the order of these calls: none, smooth, simulate, translate.
        noneModeButton = addMode(modes, R.id.reader_display_setting_pagemode_none, ChapterLoadResult.FLIPNONE,
                R.string.reader_flip_none);
        smoothModeButton = addMode(modes, R.id.reader_display_setting_pagemode_smooth, ChapterLoadResult.FLIPSMOOTH,
                R.string.reader_flip_smooth);
        simulateModeButton = addMode(modes, R.id.reader_display_setting_pagemode_simulate,
                ChapterLoadResult.FLIPSIMULATE, R.string.reader_flip_simulate);
        translateModeButton = addMode(modes, R.id.reader_display_setting_pagemode_translate,
                ChapterLoadResult.FLIPTRANSLATE, R.string.reader_flip_translate);
        // Attached after all buttons are added and none is checked, so no mode change fires during
        // construction.
        modes.setOnCheckedChangeListener(new ModeGroupCheckListener(this));
        // The group is the first child; a subclass's addView calls place its views below it.
        addView(modes);
    }

    private RadioButton addMode(RadioGroup group, int id, ChapterLoadResult type, int text) {
        RadioButton button = new RadioButton(getContext());
        // The id is what RadioGroup reports as the checked button; the tag carries the mode value.
        button.setId(id);
        button.setTag(type);
        button.setText(text);
        group.addView(button);
        return button;
    }

    public void setActionListener(ButtonActionListener listener) {
        actionListener = listener;
    }
}
