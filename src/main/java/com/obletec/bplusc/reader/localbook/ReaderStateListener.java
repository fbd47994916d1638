/*
 * Reacts to reader state codes from the action callback. State 1 closes an open tool panel, state
 * 4 presses the brightness button only while the tools bar is visible, and all other states and
 * cancel are ignored.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.ReaderActionCallback;

/**
 * 阅读器状态监听器
 */
class ReaderStateListener implements ReaderActionCallback {
    /**
     * 阅读器
     */
    final LocalBookReader reader;

    ReaderStateListener(LocalBookReader reader) {
        super();
        this.reader = reader;
    }

    /**
     * @param state 阅读器状态
     */
    @Override
    public void onAction(int state) {
        switch (state) {
        // 显示出主控区
        case 1:
            // The null checks let a state arrive before the tools bar exists.
            if ((this.reader.toolsBar != null) && (this.reader.toolsBar.isPanelShowing())) {
                this.reader.toolsBar.dismissPopup();
            }
            break;
        // 显示出亮度调节区
        case 4:
            if ((this.reader.toolsBar != null) && (!this.reader.toolsBar.isHidden())) {
                this.reader.menuListener.onToolbarButtonClick(ChapterLoadResult.BRIGHTBUTTON);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onCancel() {
    }
}
