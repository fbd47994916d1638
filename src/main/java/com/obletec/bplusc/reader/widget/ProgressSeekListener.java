/*
 * Drives a ScrollableIndicatorBar from its seek bar: a user drag turns progress into a 1-based
 * page, refreshes the indicator and page text and reports to the bar's page listener, while
 * releasing the thumb jumps to that page and clears night mode if the bar marks it as temporary.
 */
package com.obletec.bplusc.reader.widget;

import android.widget.SeekBar;

import com.obletec.bplusc.settings.NightModeSettings;
import com.obletec.bplusc.util.Logger;

/**
 * @brief 滑动进度条监听器
 *
 */
class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ScrollableIndicatorBar bar;
    final boolean notifyListener;

    ProgressSeekListener(ScrollableIndicatorBar bar, boolean notifyListener) {
        this.bar = bar;
        this.notifyListener = notifyListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser == true) {
            // Integer maths maps progress to a 1-based page; e.g. totalPages 10, maxProgress 100,
            // progress 45 gives 10*45/100+1 = 5, while progress 100 gives 11, which the clamp
            // below lowers to 10.
            bar.currentPage = (bar.totalPages * progress / bar.maxProgress + 1);
            if (bar.currentPage > bar.totalPages) {
                bar.currentPage = bar.totalPages;
            }
            bar.updateIndicator(progress, 0);
            bar.lastProgress = progress;
            bar.updatePageInfo();
            if (bar.pageChangeListener != null) {
                // The raw progress value, not currentPage, is what onPageSelected receives.
                bar.pageChangeListener.onPageSelected(progress);
            }
            Logger.debug("ComicReader", "page in change is " + bar.currentPage);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Logger.debug("ComicReader", "into ScrollableIndicatorBar onStartTrackingTouch() ");
        if (bar.contentType != null && bar.contentType.equalsIgnoreCase("3")) {
            bar.recordEvent("magz_pro_flipProBar", "");
        } else if (bar.contentType != null && bar.contentType.equalsIgnoreCase("2")) {
            bar.recordEvent("comi_pro_flipProBar", "");
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Logger.debug("ComicReader", "into ScrollableIndicatorBar onStopTrackingTouch() ");
        bar.jumpToPage(bar.currentPage, false);
        bar.updatePageInfo();
        // The constructor's notifyListener flag decides whether a release is reported.
        if (notifyListener && bar.pageChangeListener != null) {
            bar.pageChangeListener.onPageProgress(0, seekBar.getProgress());
        }
        if (bar.tempNightMode) {
            bar.updateNightMode(false);
            NightModeSettings.setNightMode(false);
        }
    }
}
