/*
 * Callback contract for page events: progress and selection reported as integers, plus a chosen
 * ChapterLoadResult action.
 */
package com.obletec.bplusc.reader.widget;

import com.obletec.bplusc.reader.ChapterLoadResult;

/**
 * @brief 翻页监听器
 *
 */
public interface PageChangeListener {
    void onPageProgress(int chapterIndex, int progress);
    void onPageSelected(int chapterIndex);
    void onActionSelected(ChapterLoadResult load);
}
