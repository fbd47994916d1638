/*
 * Applies the four typography sliders to the open reader. Each callback stores the slider level
 * and its converted value in BookReader fields, applies the value to the page layout, then writes
 * the level to AppConfig and saves it, so every slider move is persisted at once.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.preferences.AppConfig;

/**
 * Listener for font adjustment sliders.
 * Handles font size, line spacing, paragraph spacing, and margin
 * changes in the reader view.
 */
class ReaderFontAdjustListener implements SeekBarCallback {

    ReaderFontAdjustListener(BookReader inner) {
        this.reader = inner;
    }

    BookReader reader;

    @Override
    public void onFontSizeChanged(int progress, float value) {
        // The level fields written here and in the handlers below (chapterIndex2, pageTop,
        // pageCountHint, pageBottom) are read back by ReaderSettingsCallback.openFormatSettings to
        // restore the slider positions, so they must hold levels, not the converted values.
        reader.chapterIndex2 = progress;
        reader.fontScale2 = value;
        reader.applyFontScale(value);
        AppConfig.setFontSizeLevel(progress);
        AppConfig.save();
    }

    @Override
    public void onLineSpacingChanged(int progress, float value) {
        reader.pageTop = progress;
        reader.lineSpacing = value;
        reader.applyLineSpacing(value);
        AppConfig.setLineSpacingLevel(progress);
        AppConfig.save();
    }

    @Override
    public void onParagraphSpacingChanged(int progress, float value) {
        reader.pageCountHint = progress;
        reader.startY = value;
        reader.applyParaSpacing(value);
        AppConfig.setParagraphSpacingLevel(progress);
        AppConfig.save();
    }

    @Override
    public void onMarginChanged(int progress, float value) {
        reader.pageBottom = progress;
        reader.horizontalSpace = value;
        reader.applyMarginSize(value);
        AppConfig.setMarginLevel(progress);
        AppConfig.save();
    }
}
