/*
 * The display settings panel calls these methods: themes go through onSettingBackward, other
 * choices through onSettingForward, and the size buttons through onIncreaseDecrease.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ChapterLoadResult;

/**
 * Listener of ReaderDisplaySettingView: a setting chosen (theme, font, flip mode, format), its
 * confirmation, the font size buttons, the user-defined format panel and more settings.
 */
public interface ReaderSettingCallback {

    void onSettingForward(ChapterLoadResult type);

    void onSettingBackward(ChapterLoadResult type);

    void onIncreaseDecrease(ChapterLoadResult type);

    void openFormatSettings();

    void openMoreSettings();
}
