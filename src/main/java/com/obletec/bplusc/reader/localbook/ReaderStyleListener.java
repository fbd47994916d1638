/*
 * Receives slider changes for line spacing, paragraph spacing and the two margins. For each it
 * stores the slider index in the matching colorSlot field, keeps the value on the reader, applies
 * it and saves the index to AppConfig. These colorSlot indexes are the ones ReaderSettingListener
 * passes back to the sliders when the format panel reopens. Font size is handled differently: it
 * only sets the text size and reloads the page, without saving an index.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.book.SeekBarCallback;

/**
 * 电子书本阅读版式相关数据监听
 */
class ReaderStyleListener implements SeekBarCallback {

    /**
     * 阅读器
     */
    final LocalBookReader reader;

    ReaderStyleListener(LocalBookReader reader) {
        super();
        this.reader = reader;
    }

    /**
     * 行间距发生改变
     * 
     * @param val
     *            新的行间距
     */
    @Override
    public void onLineSpacingChanged(int index, float val) {
        // 保存最新的值
        this.reader.colorSlot0 = index;
        this.reader.lineSpacing = val;
        this.reader.setLineSpacing(val);
        AppConfig.setLineSpacingIndex(index);
        // save runs after every change, so each slider step is kept at once.
        AppConfig.save();
    }

    /**
     * 段间距发生改变
     * 
     * @param val
     *            新的段间距值
     */
    @Override
    public void onParagraphSpacingChanged(int index, float val) {
        this.reader.colorSlot1 = index;
        this.reader.paragraphSpacing = val;
        this.reader.setParagraphSpacing(val);
        AppConfig.setParagraphSpacingIndex(index);
        AppConfig.save();
    }

    /**
     * 上下边距发生改变
     * 
     * @param val
     *            上下边距值
     */
    @Override
    public void onMarginChanged(int index, float val) {
        this.reader.colorSlot2 = index;
        this.reader.verticalSpace = val;
        this.reader.setVerticalMargin(val);
        AppConfig.setVerticalSpaceIndex(index);
        AppConfig.save();
    }

    /**
     * 左右边距发生改变
     * 
     * @param val
     *            左右边距值
     */
    public void onHorizontalSpaceChanged(int index, float val) {
        this.reader.colorSlot3 = index;
        this.reader.horizontalSpace = val;
        this.reader.setHorizontalMargin(val);
        AppConfig.setHorizontalSpaceIndex(index);
        AppConfig.save();
    }

    /**
     * 字号发生改变
     * 
     * @param val
     *            新的字号
     */
    @Override
    public void onFontSizeChanged(int index, float val) {
        // The float size is truncated to an int, so 15.8 becomes 15.
        this.reader.contentDisplay.setTextSize((int) val);
        this.reader.reloadPage();
    }
}
