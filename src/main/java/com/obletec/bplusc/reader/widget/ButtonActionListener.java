/*
 * Callback contract with three actions, each handed a ChapterLoadResult chosen by the calling
 * widget.
 */
package com.obletec.bplusc.reader.widget;

import com.obletec.bplusc.reader.ChapterLoadResult;

/**
 * @brief 按钮监听器
 *
 */
public interface ButtonActionListener {
    void onFirstAction(ChapterLoadResult load);
    void onSecondAction(ChapterLoadResult load);
    void onThirdAction(ChapterLoadResult load);

}
