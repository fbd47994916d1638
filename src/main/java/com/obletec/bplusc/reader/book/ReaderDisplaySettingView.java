/*
 * Builds the settings panel in code. It has a row with the size buttons and the more button, then
 * four radio groups in the order theme, format, flip and font. Each group is filled from a fixed
 * enum array, paired index by index with a string array. Every view carries its ChapterLoadResult
 * as its tag, so check, setButtonEnabled and the click handlers all find or report items by that
 * value rather than by position. Clicks do nothing until a listener is set, and release drops the
 * listener. The reader pushes its stored state in with setDisplayValues or init, and setFontList
 * disables the fonts that are not installed.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obletec.bplusc.reader.ChapterLoadResult;
import com.solraren.client.R;

import java.util.Map;

/**
 * Display settings panel of the online and local readers: font size, theme, line format, page
 * flip mode and font, and "more settings". Choices go to the ReaderSettingCallback: themes as
 * onSettingBackward, the other choices as onSettingForward, the size buttons as
 * onIncreaseDecrease.
 */
public class ReaderDisplaySettingView extends LinearLayout {

    /** Fonts other than the system one, with the font names they need installed. */
    private static final ChapterLoadResult[] FONTS = { ChapterLoadResult.FONTSYSTEM,
            ChapterLoadResult.FONTSONGDYNASTY, ChapterLoadResult.FONTPRINTED, ChapterLoadResult.FONTGROUP,
            ChapterLoadResult.FONTBLACK };

    /**
     * FONT_NAMES[i] is the key looked up for FONTS[i] in setFontList, so both arrays must keep the
     * same order; entry 0 is never looked up.
     */
    private static final String[] FONT_NAMES = { "normal", "汉仪书宋二K Regular", "汉仪楷体K Regular",
            "羿创优圆K Regular", "汉仪旗黑-40K UltraLight" };

    /** Flip modes in the order of their stored index (0 none, 1 simulate, 2 slide, 3 translate). */
    private static final ChapterLoadResult[] FLIPS = { ChapterLoadResult.FLIPNONE, ChapterLoadResult.FLIPSIMULATE,
            ChapterLoadResult.FLIPSMOOTH, ChapterLoadResult.FLIPTRANSLATE };

    /**
     * Index order used by setDisplayValues; a theme index of 3, for example, checks THEMEPINK.
     */
    private static final ChapterLoadResult[] THEMES = { ChapterLoadResult.THEMEWHITE,
            ChapterLoadResult.THEMEGREEN, ChapterLoadResult.THEMESHEEPSKIN, ChapterLoadResult.THEMEPINK,
            ChapterLoadResult.THEMEDARK };

    /**
     * Index order used by init; FORMATUSERDEFINED opens the format panel instead of reporting a
     * choice.
     */
    private static final ChapterLoadResult[] FORMATS = { ChapterLoadResult.FORMATCOMPACT,
            ChapterLoadResult.FORMATLOOSE, ChapterLoadResult.FORMATUSERDEFINED };

    /**
     * Null until a listener is set and again after release; every click handler checks it first.
     */
    private ReaderSettingCallback settingListener;

    /**
     * The four groups are kept so that check can select an item in the right group; they are
     * stacked below the size row in the order they are built.
     */
    private final RadioGroup themeGroup;

    private final RadioGroup formatGroup;

    private final RadioGroup flipGroup;

    private final RadioGroup fontGroup;

    public ReaderDisplaySettingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout sizeRow = new LinearLayout(context);
        addButton(sizeRow, ChapterLoadResult.DECREASEBUTTON, R.string.reader_setting_smaller);
        addButton(sizeRow, ChapterLoadResult.INCREASEBUTTON, R.string.reader_setting_bigger);
        Button more = new Button(context);
        more.setText(R.string.reader_setting_more);
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingListener != null) {
                    settingListener.openMoreSettings();
                }
            }
        });
        sizeRow.addView(more);
        addView(sizeRow);
        // Each string array must have at least as many entries as its enum array, or addGroup
        // throws when it reads names[i].
        String[] themes = getResources().getStringArray(R.array.reader_setting_themes);
        themeGroup = addGroup(THEMES, themes);
        formatGroup = addGroup(FORMATS, getResources().getStringArray(R.array.reader_setting_formats));
        flipGroup = addGroup(FLIPS, getResources().getStringArray(R.array.reader_setting_flips));
        fontGroup = addGroup(FONTS, getResources().getStringArray(R.array.reader_setting_fonts));
    }

    private void addButton(LinearLayout row, final ChapterLoadResult type, int text) {
        Button button = new Button(getContext());
        // The tag lets setButtonEnabled find this button by its type.
        button.setTag(type);
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingListener != null) {
                    settingListener.onIncreaseDecrease(type);
                }
            }
        });
        row.addView(button);
    }

    private RadioGroup addGroup(ChapterLoadResult[] types, String[] names) {
        RadioGroup group = new RadioGroup(getContext());
        group.setOrientation(HORIZONTAL);
        for (int i = 0; i < types.length; i++) {
            final ChapterLoadResult type = types[i];
            RadioButton radio = new RadioButton(getContext());
            // RadioGroup.check works by view id, so each radio needs its own id for check to
            // select it.
            radio.setId(View.generateViewId());
            radio.setTag(type);
            radio.setText(names[i]);
            radio.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (settingListener == null) {
                        return;
                    }
                    // The user-defined format is tested first because it opens a panel instead of
                    // reporting a setting.
                    if (type == ChapterLoadResult.FORMATUSERDEFINED) {
                        settingListener.openFormatSettings();
                    } else if (type.name().startsWith("THEME")) {
                        settingListener.onSettingBackward(type);
                    } else {
                        settingListener.onSettingForward(type);
                    }
                }
            });
            group.addView(radio);
        }
        addView(group);
        return group;
    }

    public void setSettingListener(ReaderSettingCallback listener) {
        settingListener = listener;
    }

    public void setListener(ReaderSettingCallback listener) {
        setSettingListener(listener);
    }

    /**
     * The group is searched by tag; an unknown type leaves the current selection unchanged.
     */
    private void check(RadioGroup group, ChapterLoadResult type) {
        View radio = group.findViewWithTag(type);
        if (radio != null) {
            group.check(radio.getId());
        }
    }

    /** Online reader: brightness, line spacing, flip mode index and theme index on screen. */
    public void setDisplayValues(int brightness, float lineSpacing, int flipMode, int theme) {
        // An index outside the array is ignored, and the previous selection stays.
        if (flipMode >= 0 && flipMode < FLIPS.length) {
            check(flipGroup, FLIPS[flipMode]);
        }
        if (theme >= 0 && theme < THEMES.length) {
            check(themeGroup, THEMES[theme]);
        }
        // The limits are the two ends of the line spacing range in
        // ReaderSeekBarController.toValue: level 0 gives 1.14 and checks compact, level 100 gives
        // 1.54 and checks loose, while level 50 (1.34) checks neither and keeps the previous
        // format.
        if (lineSpacing <= 1.14f) {
            check(formatGroup, ChapterLoadResult.FORMATCOMPACT);
        } else if (lineSpacing >= 1.54f) {
            check(formatGroup, ChapterLoadResult.FORMATLOOSE);
        }
    }

    /** Local reader: font size, line format, font and flip mode indexes. */
    public void init(int fontSize, int format, int font, int flipMode) {
        // Each index follows its array, so format 1 checks FORMATLOOSE and flipMode 2 checks
        // FLIPSMOOTH.
        if (format >= 0 && format < FORMATS.length) {
            check(formatGroup, FORMATS[format]);
        }
        if (font >= 0 && font < FONTS.length) {
            check(fontGroup, FONTS[font]);
        }
        if (flipMode >= 0 && flipMode < FLIPS.length) {
            check(flipGroup, FLIPS[flipMode]);
        }
    }

    /** Fonts installed (name to file): only those can be chosen. */
    public void setFontList(Map fonts) {
        // The loop starts at 1, so the system font is never disabled; a null map disables every
        // other font.
        for (int i = 1; i < FONTS.length; i++) {
            setItemEnabled(FONTS[i], fonts != null && fonts.containsKey(FONT_NAMES[i]));
        }
    }

    public void setFonts(Map fonts) {
        setFontList(fonts);
    }

    public void selectDefaultFont() {
        check(fontGroup, ChapterLoadResult.FONTSYSTEM);
    }

    public void setButtonEnabled(ChapterLoadResult type, boolean enabled) {
        // The search covers the whole panel, so a size button and a radio button can both be
        // reached by their tag.
        View item = findViewWithTag(type);
        if (item != null) {
            item.setEnabled(enabled);
        }
    }

    public void setItemEnabled(ChapterLoadResult type, boolean enabled) {
        setButtonEnabled(type, enabled);
    }

    public void refresh() {
        invalidate();
    }

    /**
     * After this the panel is empty and its clicks report nothing; the group fields still refer to
     * the detached groups.
     */
    public void release() {
        settingListener = null;
        removeAllViews();
    }
}
