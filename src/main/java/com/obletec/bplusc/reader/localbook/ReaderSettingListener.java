/*
 * Handles the reading settings panel for LocalBookReader. Forward, backward and increase/decrease
 * events go to the reader's onSettingEvent, and the more-settings entry opens
 * ReaderSettingMoreActivity. The format entry opens a seek-bar panel built from the reader's four
 * stored slot indexes and applies the layout values those indexes map to.
 */
package com.obletec.bplusc.reader.localbook;

import android.content.Intent;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.book.ReaderSeekBarController;
import com.obletec.bplusc.reader.book.ReaderSettingCallback;
import com.obletec.bplusc.reader.book.ReaderSettingMoreActivity;

/**
 * 阅读设置监听器
 */
class ReaderSettingListener implements ReaderSettingCallback {
    /**
     * 阅读器
     */
    final LocalBookReader reader;

    ReaderSettingListener(LocalBookReader reader) {
        super();
        this.reader = reader;
    }

    /**
     * @param param 事件常量
     */
    @Override
    public void onSettingForward(ChapterLoadResult param) {
        this.reader.onSettingEvent(param);
    }

    /**
     * @param param 事件常量
     */
    @Override
    public void onSettingBackward(ChapterLoadResult param) {
        this.reader.onSettingEvent(param);
        // After a backward event, night mode is set again if the saved config asks for it, and the
        // night-mode look is refreshed in either case.
        if (AppConfig.isNightMode()) {
            this.reader.setNightMode(true);
        }

        this.reader.refreshNightMode();
    }

    @Override
    public void openMoreSettings() {
        // 更多界面跳转
        Intent meIntent = new Intent(this.reader.context,
                ReaderSettingMoreActivity.class);
        this.reader.context.startActivity(meIntent);
    }

    @Override
    public void openFormatSettings() {
        // The seek-bar controller is created once and kept on the reader for later openings.
        if (this.reader.seekBarController == null) {
            this.reader.seekBarController = new ReaderSeekBarController(this.reader.context);
        }

        // 传递各项间距的当前索引
        this.reader.seekBarController
                .setIndexes(this.reader.colorSlot0, this.reader.colorSlot1,
                        this.reader.colorSlot2, this.reader.colorSlot3);

        // Slider changes go to the reader's seekBarCallback.
        this.reader.seekBarController.setListener(this.reader.seekBarCallback);

        // 打开自定义版式设置
        this.reader.toolsBar.showPanel(this.reader.seekBarController,
                ChapterLoadResult.FORMATUSERDEFINED, false);
        // 根据各项索引获取对应的间距值
        float fontSize = ReaderSeekBarController.getValue(
                this.reader.context, 0,
                this.reader.colorSlot0);
        float paragraphSpace = ReaderSeekBarController.getValue(
                this.reader.context, 1,
                this.reader.colorSlot1);
        float verticalPerding = ReaderSeekBarController.getValue(
                this.reader.context,
                2,
                this.reader.colorSlot2);
        float horizontalPerding = ReaderSeekBarController.getValue(
                this.reader.context,
                3,
                this.reader.colorSlot3);

        // 应用间距参数
        this.reader
                .applyLayoutSettings(fontSize, paragraphSpace, verticalPerding, horizontalPerding);
    }

    /**
     * @param param 事件常量
     */
    @Override
    public void onIncreaseDecrease(ChapterLoadResult param) {
        this.reader.onSettingEvent(param);
    }
}
