/*
 * Connects the settings panel to BookReader. Step and increase/decrease actions are forwarded to
 * the reader and then persisted with saveSettingState. The two open actions start the
 * more-settings activity or show the format slider panel.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;

import com.obletec.bplusc.reader.ChapterLoadResult;

/**
 * Callback for the reader settings panel: forward/backward setting steps,
 * increase/decrease, more settings and user-defined format settings.
 */
class ReaderSettingsCallback implements ReaderSettingCallback {

    ReaderSettingsCallback(BookReader inner) {
        this.reader = inner;
    }

    BookReader reader;

    @Override
    public void onSettingForward(ChapterLoadResult l) {
        // Forward calls loadNextPage and backward calls loadNextChapter, each passing the result
        // unchanged.
        reader.loadNextPage(l);
        reader.saveSettingState();
    }

    @Override
    public void onSettingBackward(ChapterLoadResult l) {
        reader.loadNextChapter(l);
        reader.saveSettingState();
    }

    @Override
    public void openMoreSettings() {
        Intent intenta = new Intent();
        intenta.setClass(reader,
                ReaderSettingMoreActivity.class);
        reader.context
                .startActivity(intenta);
    }

    @Override
    public void onIncreaseDecrease(ChapterLoadResult l) {
        reader.onPageButtonClick(l);
        reader.saveSettingState();
        
    }

    @Override
    public void openFormatSettings() {
        // Open format/typography settings panel
        if (reader.readerSettingsPanel == null) {
            // The slider panel is built once and reused; its levels and callback are set again on
            // every open.
            reader.readerSettingsPanel = new ReaderSeekBarController(reader.context);
        }
        // The levels come from the fields written by ReaderFontAdjustListener, so the sliders
        // reopen at the last saved positions.
        reader.readerSettingsPanel.setLevels(
                reader.chapterIndex2,
                reader.pageTop,
                reader.pageCountHint,
                reader.pageBottom);
        reader.readerSettingsPanel.setCallback(reader.seekBarCallback);
        reader.toolsBar.showPopup(reader.readerSettingsPanel, ChapterLoadResult.FORMATUSERDEFINED);

        // Apply the font settings to the reader
        float fontSize = ReaderSeekBarController.levelToValue(reader.context, 0, reader.chapterIndex2);
        // Indexes 1 to 3 select line spacing, paragraph spacing and margin, in the same order
        // given to setLevels, so all four values are reapplied together.
        float lineSpacing = ReaderSeekBarController.levelToValue(reader.context, 1, reader.pageTop);
        float paragraphSpacing = ReaderSeekBarController.levelToValue(reader.context, 2, reader.pageCountHint);
        float margin = ReaderSeekBarController.levelToValue(reader.context, 3, reader.pageBottom);
        reader.applyReaderSettings(fontSize, lineSpacing, paragraphSpacing, margin);
        reader.saveSettingState();
    }
}
