/*
 * Builds three labelled sliders with a range of 0 to 100, each with its own listener object that
 * is given this controller. setLevels pushes stored levels in, and callback receives the changes.
 * The static toValue turns a selector and a level into a spacing factor or a margin in pixels,
 * using the same 0 to 100 level scale. getDefaultValue reads the first entry of each ThemePalettes
 * array.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solraren.client.R;

/**
 * User-defined format panel: sliders for paragraph spacing (selector 1), top and bottom margin (2)
 * and left and right margin (3); selector 0, the line spacing, is set by the format buttons.
 * Slider positions (levels) run 0..100 in steps of 10 and convert to values with toValue.
 */
public class ReaderSeekBarController extends LinearLayout {

    /**
     * The context given at construction, kept so that the values can be converted with toValue.
     */
    final Context reader;

    /**
     * Left package-visible, like the bars, so that the listener objects can reach it; release
     * clears it.
     */
    SeekBarCallback callback;

    /**
     * Despite its name, this slider carries the paragraph label and shows the paragraphSpacing
     * level (selector 1).
     */
    final SeekBar lineSpacingBar;

    /**
     * Carries the vertical label and shows the vertical margin level (selector 2).
     */
    final SeekBar paragraphSpacingBar;

    final SeekBar marginBar;

    public ReaderSeekBarController(Context context) {
        super(context);
        reader = context;
        setOrientation(VERTICAL);
        lineSpacingBar = addBar(R.string.reader_format_paragraph, new FirstSeekBarListener(this));
        paragraphSpacingBar = addBar(R.string.reader_format_vertical, new SecondSeekBarListener(this));
        marginBar = addBar(R.string.reader_format_horizontal, new ThirdSeekBarListener(this));
    }

    private SeekBar addBar(int label, SeekBar.OnSeekBarChangeListener listener) {
        TextView text = new TextView(getContext());
        text.setText(label);
        addView(text);
        SeekBar bar = new SeekBar(getContext());
        // Sliders move freely from 0 to 100; snapProgress rounds a position to a step of 10.
        bar.setMax(100);
        bar.setOnSeekBarChangeListener(listener);
        addView(bar);
        return bar;
    }

    /** Levels of selectors 0..3; the sliders show levels 1..3. */
    public void setLevels(int lineSpacing, int paragraphSpacing, int vertical, int horizontal) {
        // The lineSpacing argument is not shown on any slider, and each level is set as a slider
        // position.
        lineSpacingBar.setProgress(paragraphSpacing);
        paragraphSpacingBar.setProgress(vertical);
        marginBar.setProgress(horizontal);
    }

    public void setIndexes(int lineSpacing, int paragraphSpacing, int vertical, int horizontal) {
        setLevels(lineSpacing, paragraphSpacing, vertical, horizontal);
    }

    public void setCallback(SeekBarCallback callback) {
        this.callback = callback;
    }

    public void setListener(SeekBarCallback callback) {
        setCallback(callback);
    }

    /** The nearest step of 10. */
    int snapProgress(int progress) {
        // Math.round rounds halves up, so 34 gives 30 and 35 gives 40.
        return Math.round(progress / 10f) * 10;
    }

    /**
     * Value of a level: 0 line spacing 1.14..1.54 (times the text height), 1 paragraph spacing
     * 0.2..0.6 (of the text height), 2 and 3 margins from half to one and a half of the usual ones
     * (pixels). Level 50 gives the usual values.
     */
    public static float toValue(Context context, int selector, int level) {
        // The level is clamped to 0..100 before scaling, so 130 counts as 100; selector 0 at level
        // 50 gives 1.14 + 0.4 * 0.5 = 1.34.
        float part = Math.max(0, Math.min(100, level)) / 100f;
        switch (selector) {
            case 0:
                return 1.14f + 0.4f * part;
            case 1:
                return 0.2f + 0.4f * part;
            case 2:
                // The factor runs from 0.5 to 1.5, so level 50 returns the dimension itself.
                return context.getResources().getDimension(R.dimen.reader_common_vertical_space) * (0.5f + part);
            // Any selector other than 0, 1 or 2 gets the horizontal margin.
            default:
                return context.getResources().getDimension(R.dimen.reader_common_horizontal_space) * (0.5f + part);
        }
    }

    public static float levelToValue(Context context, int selector, int level) {
        return toValue(context, selector, level);
    }

    public static float getValue(Context context, int selector, int level) {
        return toValue(context, selector, level);
    }

    /** Default colours of the page: 0 background, 1 text, 2 link, 3 hint. */
    public static int getDefaultValue(Context context, int slot) {
        // Always index 0 of each palette; any slot other than 0, 1 or 2 falls to the progress
        // colour.
        switch (slot) {
            case 0:
                return ThemePalettes.pageBackgroundColors[0];
            case 1:
                return ThemePalettes.textColors[0];
            case 2:
                return ThemePalettes.highlightColors[0];
            default:
                return ThemePalettes.progressColors[0];
        }
    }

    public static int getDefaultColor(Context context, int slot) {
        return getDefaultValue(context, slot);
    }

    /**
     * Drops the callback and removes the sliders and labels; the bar fields still refer to the
     * removed sliders.
     */
    public void release() {
        callback = null;
        removeAllViews();
    }
}
